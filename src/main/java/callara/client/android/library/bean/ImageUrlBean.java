/*
 * Serializable pair of an image URL and its size text.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageUrlBean implements Serializable{
    private static final long serialVersionUID = 7801602966739805287L;

    public String image;
    public String size;

    public ImageUrlBean() {}

    public ImageUrlBean(String image,String size) {
        this.image = image;
        this.size = size;
    }

    /**
     * Parses size in "width,height" form, so "640,480" gives {640, 480}. Empty text, a wrong
     * number of parts, or a part that is not a number (even " 480" with a space) yields {0, 0}.
     */
    public int[] getSize() {
        try {
            if(!TextUtils.isEmpty(size)) {
                String[] wh = size.split(",");
                if(wh.length == 2) {
                    return new int[]{Integer.valueOf(wh[0]),Integer.valueOf(wh[1])};
                }
            }
        } catch (Exception e) {}
        return new int[2];
    }
}
