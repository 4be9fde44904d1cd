/*
 * Plain data for one sticker category: id, icon url and name.
 */
package callara.client.android.library.bean;

public class VideoStickerCategoryBean {
    public int id;
    public String icon;         //图标url地址
    public String name;         //分类名称
}
