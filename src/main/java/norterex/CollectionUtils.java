/*
 * Raw-typed helper that appends every element of one collection to another.
 */
package norterex;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static void addAll(Collection to, Collection from) {
        to.addAll(from);
    }
}
