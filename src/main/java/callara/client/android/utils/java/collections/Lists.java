package callara.client.android.utils.java.collections;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Making lists.
 */
public class Lists {

    /** A new modifiable list with the elements. */
    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        ArrayList<E> list = new ArrayList<E>();
        if (elements != null) {
            Collections.addAll(list, elements);
        }
        return list;
    }

    /** A new modifiable list with the elements of the iterable, in its order. */
    public static <E> ArrayList<E> newArrayList(Iterable<? extends E> elements) {
        ArrayList<E> list = new ArrayList<E>();
        for (E element : elements) {
            list.add(element);
        }
        return list;
    }
}
