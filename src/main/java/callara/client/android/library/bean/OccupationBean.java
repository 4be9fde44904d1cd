package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.Locale;

/**
 * An occupation a user may give in the profile, with its Chinese and English name.
 */
public class OccupationBean implements Serializable {
    private static final long serialVersionUID = 6092157351046471622L;

    public long id;
    public String name;
    public String nameEn;

    public OccupationBean(long id, String name, String nameEn) {
        this.id = id;
        this.name = name;
        this.nameEn = nameEn;
    }

    /** The Chinese name on a Chinese locale, the English name otherwise. */
    public String getNameByLanguage() {
        return Locale.getDefault().getLanguage().startsWith("zh") ? name : nameEn;
    }
}
