/*
 * Serializable topic data with no behaviour; the UITYPE constants give two values that the uiType
 * field can be compared with.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class TopicBean implements Serializable {
    private static final long serialVersionUID = -9151031903758092495L;

    public static final int UITYPE_TITLE_HISTORY = 1;
    public static final int UITYPE_TITLE_HOT = 2;

    public long id;
    public int isOver;
    public long endTime;
    public int uiType;
    public String title;
    public String content;
    public String icon;
    public String linkContent;
    public int openType;
    public String redirectUrl;
}
