// Replacement for the framework's array helpers.
package com.fr.stable;

import com.google.common.primitives.Bytes;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(byte[] array) {
        return array != null && array.length > 0;
    }

    /**
     * Either array null throws NullPointerException here; the framework's version returns a copy
     * of the other array.
     */
    public static byte[] addAll(byte[] first, byte[] second) {
        return Bytes.concat(first, second);
    }

    /**
     * Returns a copy of the array without the element at index.
     */
    public static <T> T[] remove(T[] array, int index) {
        // A null array throws NullPointerException here, where the framework's version throws
        // IndexOutOfBoundsException.
        if (index < 0 || index >= array.length) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Length: " + array.length);
        }
        T[] result = newArray(array, array.length - 1);
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    /**
     * Returns a copy of the array without any element equal to the given one (null allowed).
     */
    public static <T> T[] removeAllOccurences(T[] array, T element) {
        if (array == null) {
            return null;
        }
        List<T> kept = new ArrayList<>();
        for (T item : array) {
            if (element == null ? item != null : !element.equals(item)) {
                kept.add(item);
            }
        }
        return kept.toArray(newArray(array, kept.size()));
    }

    public static <T> List<T> toList(T[] array) {
        return array == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(array));
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] newArray(T[] like, int length) {
        return (T[]) Array.newInstance(like.getClass().getComponentType(), length);
    }
}
