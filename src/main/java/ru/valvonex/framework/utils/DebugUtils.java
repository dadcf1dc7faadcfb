/*
 * Turns an array into text as "[a,b]", writing "null" for null elements and for a null array, e.g.
 * {1,null} becomes "[1,null]".
 */
package ru.valvonex.framework.utils;

public class DebugUtils {

    public static <T> String toString(final T[] array) {
        final String result;

        if (array != null) {
            if(array.length > 1) {
                final StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (T elem : array) {
                    sb.append(elem != null ? elem.toString() : "null").append(",");
                }
                // Removes the trailing comma; this branch needs two or more elements, so there is
                // always one to remove.
                sb.setLength(sb.length() - 1);
                sb.append("]");
                result = sb.toString();
            } else if (array.length == 1) {
                result = new StringBuilder()
                        .append("[")
                        .append(array[0] != null ? array[0].toString() : "null")
                        .append("]")
                        .toString();
            } else {
                result = "[]";
            }
        } else {
            result = "null";
        }

        return result;
    }


}
