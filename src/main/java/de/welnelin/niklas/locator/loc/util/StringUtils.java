/*
 * Static helpers for turning null into an empty string, blank into null, and joining an iterable's
 * items into one string; the private constructor prevents instantiation.
 */
package de.welnelin.niklas.locator.loc.util;

public final class StringUtils
{
    private StringUtils()
    {
        //just to hide
    }

    public static String convertNullableToEmpty(String nullableString)
    {
        return (nullableString == null) ? "" : nullableString;
    }

    public static String convertEmptyableToNull(String emptyableString)
    {
        // A string that is null or empty after trim, e.g. "  ", becomes null; anything else is
        // returned untrimmed, so " a " stays " a ".
        if (emptyableString == null)
        {
            emptyableString = null;
        }
        else if(emptyableString.trim().length() == 0)
        {
            emptyableString = null;
        }

        return emptyableString;
    }

    /**
     * @param iterable a collection
     * @return the items' toString values separated with ", ", or an empty String for no items
     */
    public static String buildToStringFromItemsForIterable(Iterable iterable)
    {
        StringBuilder stringBuilder = new StringBuilder("");
        for (Object item : iterable)
        {
            stringBuilder.append(item.toString()).append(", ");
        }
        // With no items nothing is cut; otherwise the last two characters are the trailing ", ",
        // e.g. items 1 and 2 build "1, 2, " and end as "1, 2".
        if (stringBuilder.length() > 0)
        {
            stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
        }
        return stringBuilder.toString();
    }
}
