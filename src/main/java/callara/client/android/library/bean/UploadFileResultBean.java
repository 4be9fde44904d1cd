package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Answer of a file upload: where the server serves the file.
 */
public class UploadFileResultBean implements Serializable {
    private static final long serialVersionUID = 5191745212087011620L;

    public String url;
}
