/*
 * Static helpers for arrays that treat null as empty where they can. The typed array builders use
 * reflection so their results have the caller's element type rather than Object.
 */
package ru.valvonex.framework.utils;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

/**
 * Null-safe helpers for arrays.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> boolean isEmpty(final T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(final int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(final byte[] array) {
        return array == null || array.length == 0;
    }

    /** Both arrays one after the other; a null array counts as empty, and two nulls give null. */
    public static <T> T[] concat(final T[] first, final T[] second) {
        // Returns the other argument itself, not a copy, so the caller may end up sharing it.
        if (first == null)
            return second;
        if (second == null)
            return first;
        // copyOf keeps the runtime element type of the first array and leaves room for the second
        // array's elements.
        final T[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    public static <T> int indexOf(final T[] array, final T value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // Compares with equals, and matches a null value only to a null element.
                if (value == null ? array[i] == null : value.equals(array[i]))
                    return i;
            }
        }
        return -1;
    }

    public static int indexOf(final int[] array, final int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value)
                    return i;
            }
        }
        return -1;
    }

    /** A copy without the element at the index. */
    public static <T> T[] remove(final T[] array, final int index) {
        // Uses the array's own component type so the copy can be cast back to T[]. The index must
        // be within 0 to length-1, or arraycopy throws.
        final T[] rest = newArray(array.getClass().getComponentType(), array.length - 1);
        System.arraycopy(array, 0, rest, 0, index);
        // For [a, b, c] with index 1, the first copy takes a and this one moves c into slot 1,
        // giving [a, c].
        System.arraycopy(array, index + 1, rest, index, array.length - index - 1);
        return rest;
    }

    public static <T> T[] toArray(final Collection<T> collection, final Class<T> cls) {
        // The array is sized to the collection, so toArray fills it in place.
        return collection.toArray(ArrayUtils.<T>newArray(cls, collection.size()));
    }

    public static <T extends Comparable> T[] toArrayAndSort(final Collection<T> collection, final Class<T> cls) {
        final T[] array = toArray(collection, cls);
        // Natural order. A null element, or elements that cannot be compared with each other, make
        // the sort throw.
        Arrays.sort(array);
        return array;
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] newArray(final Class<?> componentType, final int length) {
        // A generic array cannot be created with new, so it is made by reflection and cast.
        return (T[]) Array.newInstance(componentType, length);
    }
}
