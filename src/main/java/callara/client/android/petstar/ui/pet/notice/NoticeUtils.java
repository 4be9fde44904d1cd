package callara.client.android.petstar.ui.pet.notice;

import callara.client.android.petstar.R;

/**
 * The icon of each kind of pet reminder, by its type.
 */
public class NoticeUtils {

    private static final int[] ICONS = {
            R.drawable.pet_notice_ic_1,
            R.drawable.pet_notice_ic_1,
            R.drawable.pet_notice_ic_2,
            R.drawable.pet_notice_ic_3,
            R.drawable.pet_notice_ic_4,
            R.drawable.pet_notice_ic_5,
            R.drawable.pet_notice_ic_6,
    };

    /** The icon of the reminder type; a type without its own icon gets the first one. */
    public static int getNoticeResourceId(int type) {
        return type > 0 && type < ICONS.length ? ICONS[type] : ICONS[0];
    }
}
