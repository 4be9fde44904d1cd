/*
 * Treats a null collection the same as one with no elements.
 */
package callara.client.android.utils.java;

import java.util.Collection;

public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
