package callara.client.android.petstar.ui.face.pet;

/**
 * One face in the face panel: the text it puts in the edit text.
 */
public class IconFaceItem {

    public final String text;

    public IconFaceItem(String text) {
        this.text = text;
    }
}
