package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ImageUrlBean;

import java.io.Serializable;

/**
 * Answer of a review or reply: the new id and the floor (cell) number. imageUrl is set on the
 * client to the picture that was sent.
 */
public class ReviewMomentsPostBean implements Serializable {
    private static final long serialVersionUID = 2716209984412309455L;

    public long id;
    public int cell;
    public ImageUrlBean imageUrl;
}
