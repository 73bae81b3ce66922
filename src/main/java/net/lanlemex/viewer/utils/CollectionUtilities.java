/*
 * Null-safe emptiness test: a null collection and an empty one both give true.
 */
package net.lanlemex.viewer.utils;

import java.util.Collection;

public class CollectionUtilities {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
