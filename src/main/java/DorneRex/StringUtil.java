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
