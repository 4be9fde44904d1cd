/*
 * Serializable data holder for one advertisement or banner. It carries an id, a placement code
 * matching one of the ADS_TYPE constants, text, an image URL, and how and where a tap should open.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class AdBean implements Serializable{
    private static final long serialVersionUID = -709895047773731185L;

    /**
     * Codes compared against placeType. The numbering skips 10 and 15.
     */
    public static final int ADS_TYPE_CHOICE = 1;
    public static final int ADS_TYPE_SERVICES = 2;
    public static final int ADS_TYPE_WEB_MALL = 3;
    public static final int ADS_TYPE_EXPERT_HELP = 4;
    public static final int ADS_TYPE_FACE_CENTER = 5;
    public static final int ADS_TYPE_MALL = 6;
    public static final int ADS_TYPE_SHOW_RECOMMEND = 7;
    public static final int ADS_TYPE_DRAVIDOR_BEIBEI = 8;
    public static final int ADS_TYPE_PREGNANT_TOOLS = 9;

    public static final int ADS_TYPE_PARTY = 11;
    public static final int ADS_TYPE_MOMENTS = 12;
    public static final int ADS_TYPE_GAME_CENTER = 13;

    public static final int ADS_TYPE_COIN_ACCOUNT = 14;
    public static final int ADS_TYPE_NEW_ACCOUNT_TIP_WINDOW = 16;

    public long id;
    public int placeType;
    public String content;
    public String imageUrl;
    /**
     * openType and redirectUrl are carried exactly as received, and nothing in this class
     * interprets them.
     */
    public int openType;
    public String redirectUrl;
}
