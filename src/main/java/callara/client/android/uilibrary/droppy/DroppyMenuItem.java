package callara.client.android.uilibrary.droppy;

/**
 * One entry of a drop-down menu: its title, its text colour ("#rrggbb") and its text size in sp.
 */
public class DroppyMenuItem {

    final String title;
    final String textColor;
    final int textSize;

    public DroppyMenuItem(String title, String textColor, int textSize) {
        this.title = title;
        this.textColor = textColor;
        this.textSize = textSize;
    }
}
