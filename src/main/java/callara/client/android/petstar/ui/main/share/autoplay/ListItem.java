package callara.client.android.petstar.ui.main.share.autoplay;

/** A list row that plays a video: how much of it shows, and whether it is the playing one. */
public interface ListItem {

    /** The visible part of the row's video area, 0 to 100. */
    int getVisibilityPercents();

    boolean isActive();

    void setActive();

    void deactivate();
}
