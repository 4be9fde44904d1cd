package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Post search history, kept in the account's cache store.
 */
public class KeywordsBean implements Serializable {
    private static final long serialVersionUID = 2309471662094150337L;
}
