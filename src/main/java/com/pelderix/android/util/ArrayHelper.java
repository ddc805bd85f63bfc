/*
 * Joins int, long, object-array and collection elements into one separator-delimited string, and
 * parses string arrays into int or long arrays. Each join appends every element followed by the
 * separator, then cuts the final separator off. Each convert method either puts a default in place
 * of null or empty strings, or skips them and shrinks the result to the count actually filled.
 */
package com.pelderix.android.util;

import java.util.Collection;

public class ArrayHelper {

    public static String join(final String separator, final int[] numbers) {
        // The capacity only presizes the buffer; StringBuilder grows past it if needed.
        final StringBuilder text = new StringBuilder(numbers.length * 16); // 10 digits actually
        if (numbers.length > 0) {
            for (final int number : numbers)
                text.append(number).append(separator);
            // Drops the trailing separator: [1, 2] with ", " builds "1, 2, " and becomes "1, 2".
            // Empty input skips this and returns "".
            text.setLength(text.length() - separator.length());
        }
        return text.toString();
    }

    public static String join(final String separator, final long[] numbers) {
        final StringBuilder text = new StringBuilder(numbers.length * 32); // 19 digits actually
        if (numbers.length > 0) {
            for (final long number : numbers)
                text.append(number).append(separator);
            text.setLength(text.length() - separator.length());
        }
        return text.toString();
    }

    public static String join(final String separator, final Object[] objects) {
        final StringBuilder text = new StringBuilder(objects.length * 128);
        if (objects.length > 0) {
            // append(Object) writes a null element as "null".
            for (final Object object : objects)
                text.append(object).append(separator);
            text.setLength(text.length() - separator.length());
        }
        return text.toString();
    }

    public static String join(final String separator, final Collection<?> objects) {
        final StringBuilder text = new StringBuilder(objects.size() * 128);
        if (objects.size() > 0) {
            for (final Object object : objects)
                text.append(object).append(separator);
            text.setLength(text.length() - separator.length());
        }
        return text.toString();
    }

    /**
     * A null defaultValue means blank entries are skipped rather than replaced. Any non-blank text
     * that is not a valid int throws NumberFormatException.
     */
    public static int[] convertToInt(final String[] list, final Integer defaultValue) throws NumberFormatException {
        final int[] result = new int[list.length];
        int i = 0;
        if (defaultValue != null) {
            for (final String value : list) {
               result[i++] = value != null && value.length() != 0 ? Integer.parseInt(value) : defaultValue;
            }
        } else {
            for (final String value : list) {
                if (value != null && value.length() != 0) {
                    result[i++] = Integer.parseInt(value);
                }
            }
        }
        // i equals list.length whenever a default was given or nothing was skipped. For example,
        // ["1", "", "3"] without a default fills 2 slots and returns [1, 3].
        if (i == list.length)
            return result;
        final int[] trimmedResult = new int[i];
        System.arraycopy(result, 0, trimmedResult, 0, i);
        return trimmedResult;
    }

    /**
     * Follows the same default-or-skip and trimming rules as convertToInt, with long parsing.
     */
    public static long[] convertToLong(final String[] list, final Long defaultValue) throws NumberFormatException {
        final long[] result = new long[list.length];
        int i = 0;
        if (defaultValue != null) {
            for (final String value : list) {
                result[i++] = value != null && value.length() != 0 ? Long.parseLong(value) : defaultValue;
            }
        } else {
            for (final String value : list) {
                if (value != null && value.length() != 0)
                    result[i++] = Long.parseLong(value);
            }
        }
        if (i == list.length)
            return result;
        final long[] trimmedResult = new long[i];
        System.arraycopy(result, 0, trimmedResult, 0, i);
        return trimmedResult;
    }

}
