package DorneRex;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Static helpers for text values. StringUtils is the same class under another name.
 */
public class StringUtil
{
    /**
     * Tells whether a value is null or has no characters.
     */
    public static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    /**
     * The same test as isEmpty.
     */
    public static boolean isNullOrEmpty(String value)
    {
        return isEmpty(value);
    }

    /**
     * Compares two values ignoring case; two nulls are equal, and null equals no other value.
     */
    public static boolean equalsIgnoreCase(String a, String b)
    {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Tells whether the value starts with the prefix; false when either is null.
     */
    public static boolean startsWith(String value, String prefix, boolean ignoreCase)
    {
        return value != null && prefix != null && value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    /**
     * The value, or the default when the value is null or empty.
     */
    public static String valueOrDefault(String value, String defaultValue)
    {
        return isEmpty(value) ? defaultValue : value;
    }

    /**
     * The error's class name and message, as in "DatabaseException: No statement to execute.".
     */
    public static String describe(Exception error)
    {
        return error.getClass().getSimpleName() + ": " + error.getMessage();
    }

    /**
     * Joins the items with the separator between them; no items give "".
     */
    public static String join(String separator, String[] items)
    {
        return String.join(separator, items);
    }

    /**
     * Replaces {0}, {1}, ... in the pattern with the text of the arguments. Quotes in the pattern
     * are kept as they are.
     */
    public static String format(String pattern, Object... args)
    {
        String result = pattern;
        for (int i = 0; args != null && i < args.length; i++)
        {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /**
     * Reads a whole number, or gives the default for null or text that is not one.
     */
    public static int toInt(String value, int defaultValue)
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (RuntimeException ex)
        {
            return defaultValue;
        }
    }

    /**
     * Writes a decimal without an exponent.
     */
    public static String formatDecimal(BigDecimal value)
    {
        return value.toPlainString();
    }

    /**
     * The text of a value; null gives null.
     */
    public static String asString(Object value)
    {
        return value == null ? null : value.toString();
    }

    /**
     * Tells whether the text starts with the prefix, ignoring case.
     */
    public static boolean startsWithIgnoreCase(String value, String prefix)
    {
        return value != null && value.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * The keys of a map, as an Enumeration.
     */
    public static <K> java.util.Enumeration<K> mapKeys(java.util.Map<K, ?> map)
    {
        return java.util.Collections.enumeration(map.keySet());
    }

    /**
     * Tells whether the path names an existing file.
     */
    public static boolean fileExists(String path)
    {
        return path != null && new File(path).isFile();
    }

    /**
     * Gets the time of the file's last change, in milliseconds since the epoch.
     */
    public static long getLastModified(String path) throws IOException
    {
        return Files.getLastModifiedTime(Paths.get(path)).toMillis();
    }
}
