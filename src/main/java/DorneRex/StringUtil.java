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
        // An empty prefix matches any non-null value, and a prefix longer than the value gives
        // false.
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
        // A null message is written as the text null, as in "IOException: null".
        return error.getClass().getSimpleName() + ": " + error.getMessage();
    }

    /**
     * Joins the items with the separator between them; no items give "".
     */
    public static String join(String separator, String[] items)
    {
        // A null element is written as "null".
        return String.join(separator, items);
    }

    /**
     * Replaces {0}, {1}, ... in the pattern with the text of the arguments. Quotes in the pattern
     * are kept as they are.
     */
    public static String format(String pattern, Object... args)
    {
        String result = pattern;
        // Arguments are replaced in index order, so text brought in by {0} that itself holds {1}
        // is replaced again on the next round. A null argument gives "null". Example:
        // format("{0}-{1}", 3, "x") gives "3-x".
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
            // trim lets " 42 " give 42. A null value throws NullPointerException, and that, like
            // an out-of-range value such as 2147483648, ends in the default.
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
        // The scale is kept: 1E+3 gives 1000, and 1.50 stays 1.50.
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
        // Unlike startsWith, the prefix here must not be null.
        return value != null && value.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * The keys of a map, as an Enumeration.
     */
    public static <K> java.util.Enumeration<K> mapKeys(java.util.Map<K, ?> map)
    {
        // The enumeration walks the map's live key set, so the map must not change while it is
        // enumerated.
        return java.util.Collections.enumeration(map.keySet());
    }

    /**
     * Tells whether the path names an existing file.
     */
    public static boolean fileExists(String path)
    {
        // False for a directory as well as for a path that does not exist.
        return path != null && new File(path).isFile();
    }

    /**
     * Gets the time of the file's last change, in milliseconds since the epoch.
     */
    public static long getLastModified(String path) throws IOException
    {
        // A missing file throws NoSuchFileException; fileExists gives false instead.
        return Files.getLastModifiedTime(Paths.get(path)).toMillis();
    }

    /** The same as equalsIgnoreCase. */
    /** Case-sensitive substring test; false when either is null. */
    public static boolean contains(String value, String part)
    {
        return value != null && part != null && value.contains(part);
    }

    /**
     * Substring test ignoring case; false when either is null.
     */
    public static boolean containsIgnoreCase(String value, String part)
    {
        // Both sides are lower-cased with the default locale before the test.
        return value != null && part != null && value.toLowerCase().contains(part.toLowerCase());
    }

    /** Whether the array holds the value, ignoring case; false for a null array. */
    public static boolean contains(String[] values, String value)
    {
        if (values != null)
            for (String v : values)
                if (equalsIgnoreCase(v, value))
                    return true;
        return false;
    }

    /** Whether the text is an integer, optionally signed. */
    public static boolean isNumber(String value)
    {
        // Digits only, with at most one leading sign: "+7" and "-0" pass, while "", " 7" and "1.5"
        // fail. The length is not bounded, so a match can still be out of range for toInt.
        return value != null && value.matches("[-+]?\\d+");
    }

    /**
     * The same as parseLongOrDefault.
     */
    public static long toLong(String value, long defaultValue)
    {
        return parseLongOrDefault(value, defaultValue);
    }

    /**
     * The same as describe.
     */
    public static String errorMessage(Exception error)
    {
        return getMessage(error);
    }

    /**
     * The same as describe.
     */
    public static String getErrorMessage(Exception error)
    {
        return getMessage(error);
    }

    /**
     * The same as equalsIgnoreCase.
     */
    public static boolean equalsNoCase(String a, String b)
    {
        return equalsIgnoreCase(a, b);
    }

    /** Compares two values, ignoring case or not; two nulls are equal. */
    public static boolean textEquals(String a, String b, boolean ignoreCase)
    {
        return ignoreCase ? equalsIgnoreCase(a, b) : java.util.Objects.equals(a, b);
    }

    /** Tells whether the text holds the part; false when either is null. */
    public static boolean contains(String value, String part, boolean ignoreCase)
    {
        return value != null && part != null
                && (ignoreCase ? value.toLowerCase().contains(part.toLowerCase()) : value.contains(part));
    }

    /** The first value that is neither null nor empty; null when there is none. */
    public static String coalesce(String... values)
    {
        // A call with no arguments gives null.
        for (String value : values)
        {
            if (!isEmpty(value))
            {
                return value;
            }
        }
        return null;
    }

    /** The same as valueOrDefault. */
    public static String defaultIfEmpty(String value, String defaultValue)
    {
        return valueOrDefault(value, defaultValue);
    }

    /** True for "true" and false for "false", in any case and trimmed; otherwise the default. */
    public static boolean toBoolean(String value, boolean defaultValue)
    {
        String text = value == null ? "" : value.trim();
        // Examples: " TRUE " with default false gives true, "yes" with default true gives true,
        // and "false" with default true gives false.
        return text.equalsIgnoreCase("true") || (!text.equalsIgnoreCase("false") && defaultValue);
    }

    /** The same as toBoolean. */
    public static boolean parseBoolean(String value, boolean defaultValue)
    {
        return toBoolean(value, defaultValue);
    }

    /** The same as toBoolean. */
    public static boolean parseBooleanOrDefault(String value, boolean defaultValue)
    {
        return toBoolean(value, defaultValue);
    }

    /** The same as toInt. */
    public static int parseInt(String value, int defaultValue)
    {
        return toInt(value, defaultValue);
    }

    /** Reads a whole number, or gives the default for null or text that is not one. */
    public static long parseLongOrDefault(String value, long defaultValue)
    {
        try
        {
            // As in toInt, null, surrounding-space-only text and out-of-range text all end in the
            // default.
            return Long.parseLong(value.trim());
        }
        catch (RuntimeException ex)
        {
            return defaultValue;
        }
    }

    /** The text trimmed and in lower case, as names and type names are compared; null stays null. */
    public static String normalize(String value)
    {
        // Lower case is taken in the default locale.
        return value == null ? null : value.trim().toLowerCase();
    }

    /** The same as normalize. */
    public static String normalizeTypeName(String value)
    {
        return normalize(value);
    }

    /** The same as normalize: the form under which parsed values are kept. */
    public static String normalizeKey(String value)
    {
        return normalize(value);
    }

    /** The same as describe. */
    public static String getMessage(Exception error)
    {
        return describe(error);
    }

    /** The text's UTF-8 bytes; null gives none. */
    public static byte[] toBytes(String value)
    {
        // Null gives an empty array, not null.
        return value == null ? new byte[0] : value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Copies every value of the source, each instance of each name, into the target.
     * @param keepExisting true to leave the names the target already holds as they are
     */
    public static void copyProperties(ConnectionProperties source, ConnectionProperties target, boolean keepExisting) throws DatabaseException
    {
        for (String name : source.getPropertyNames())
        {
            // The test looks only at whether the target already has a value for the name, so a
            // name kept this way takes none of the source's instances.
            if (keepExisting && target.getProperty(name) != null)
            {
                continue;
            }
            String[] values = source.getPropertyValues(name);
            for (int i = 0; i < values.length; i++)
            {
                // Each value goes in under its position in the source, so the instances keep their
                // order.
                target.setProperty(name, values[i], i);
            }
        }
    }

    /** Puts every entry of the source, which may be null, into the target. */
    public static void putAll(java.util.Map target, java.util.Map source)
    {
        if (source != null)
        {
            // A null source leaves the target as it is; the target itself must not be null.
            target.putAll(source);
        }
    }

    /** Waits on the lock for the given milliseconds; an interrupt ends the wait early. */
    public static void sleep(Object lock, int millis)
    {
        synchronized (lock)
        {
            try
            {
                // wait(0) has no time limit and a negative wait throws, so any value below 1
                // becomes 1 ms.
                lock.wait(Math.max(1, millis));
            }
            catch (InterruptedException ex)
            {
                // The interrupt flag is set again so the caller can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Splits the text at each occurrence of the separator, taken literally; null gives null. */
    public static String[] split(String value, String separator)
    {
        // Pattern.quote makes "." or "|" literal, and the -1 limit keeps trailing empty items, so
        // "a,b," gives three items.
        return value == null ? null : value.split(java.util.regex.Pattern.quote(separator), -1);
    }

    /** Case-sensitive equality; two nulls are equal. */
    public static boolean areEqual(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /** Equality, ignoring case when asked; two nulls are equal. */
    public static boolean matches(String a, String b, boolean ignoreCase)
    {
        return textEquals(a, b, ignoreCase);
    }

    /**
     * The first of the two that is neither null nor empty; null when both are.
     */
    public static String firstNonEmpty(String value, String other)
    {
        return coalesce(value, other);
    }

    /** Every occurrence of from replaced by to. */
    public static String replace(String value, String from, String to)
    {
        return value == null ? null : value.replace(from, to);
    }

    public static String replaceAll(String value, String regex, String replacement)
    {
        // Unlike replace, the pattern is a regular expression, and $ in the replacement refers to
        // a group.
        return value == null ? null : value.replaceAll(regex, replacement);
    }

    public static String[] split(String value, char separator)
    {
        return split(value, String.valueOf(separator));
    }

    /** Null stays null. */
    public static String trim(String value)
    {
        return value == null ? null : value.trim();
    }

    public static String valueOf(int value)
    {
        return Integer.toString(value);
    }

    /**
     * Reads a number, or gives the default for null or empty text; other text that is not a
     * number throws NumberFormatException.
     */
    public static double toDouble(String value, double defaultValue)
    {
        // Text of only spaces is not empty, so it reaches parseDouble as "" and throws.
        return isNullOrEmpty(value) ? defaultValue : Double.parseDouble(value.trim());
    }

    public static String stackTraceOf(Exception error)
    {
        java.io.StringWriter out = new java.io.StringWriter();
        // The trace includes the chain of causes, as printStackTrace writes it.
        error.printStackTrace(new java.io.PrintWriter(out));
        return out.toString();
    }

    public static <K> java.util.Enumeration<K> keys(java.util.Map<K, ?> map)
    {
        return mapKeys(map);
    }

    public static <K> java.util.Enumeration<K> tableKeys(java.util.Map<K, ?> map)
    {
        return mapKeys(map);
    }

    public static String[] keysOf(java.util.Map<String, ?> map)
    {
        // The keys come in the map's own iteration order.
        return map.keySet().toArray(new String[0]);
    }

    public static String[] sortedKeysOf(java.util.Map<String, ?> map)
    {
        String[] keys = keysOf(map);
        // Sorted by String.compareTo, so upper-case names come before lower-case ones.
        java.util.Arrays.sort(keys);
        return keys;
    }

    /** The same as copyProperties. */
    public static void copyRecord(ConnectionProperties source, ConnectionProperties target, boolean keepExisting) throws DatabaseException
    {
        copyProperties(source, target, keepExisting);
    }

    /** The same as copyProperties. */
    public static void loadProperties(ConnectionProperties source, ConnectionProperties target, boolean keepExisting) throws DatabaseException
    {
        copyProperties(source, target, keepExisting);
    }

    /** The same as toBoolean. */
    public static boolean getBoolean(String value, boolean defaultValue)
    {
        return toBoolean(value, defaultValue);
    }

    /**
     * Adds the operator to each of the comma-separated operator lists named by the categories,
     * unless a list already holds it.
     */
    public static void addOperator(ConnectionProperties props, String category1, String category2, String category3, String category4, String operator) throws DatabaseException
    {
        // If two categories name the same list, the second pass finds the operator already there
        // and adds nothing.
        for (String category : new String[] { category1, category2, category3, category4 })
        {
            String list = props.getProperty(category);
            if (isNullOrEmpty(list))
                props.setProperty(category, operator);
            else if (!java.util.Arrays.asList(list.split(",")).contains(operator))
                props.setProperty(category, list + "," + operator);
        }
    }

    /** The text escaped for use inside a JSON string. */
    public static String escape(String value)
    {
        return JsonWriter.escape(value);
    }

    /** The text with the XML special characters escaped; null gives "". */
    public static String escapeXml(String value)
    {
        if (value == null)
            return "";
        // & goes first so the entities added by the later replacements are not escaped a second
        // time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** The same as escapeXml. */
    public static String encode(String value)
    {
        return escapeXml(value);
    }

    /** The text URL-encoded as UTF-8, with spaces as %20. */
    public static String encodeUrl(String value)
    {
        // URLEncoder writes a space as +. A plus in the value is already %2B at this point, so the
        // replacement turns only spaces into %20.
        return java.net.URLEncoder.encode(value, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The same as equalsIgnoreCase. */
    public static boolean isEqual(String a, String b)
    {
        return equalsIgnoreCase(a, b);
    }

    /** The same as normalize. */
    public static String toIdentifier(String value)
    {
        return normalize(value);
    }

    /** Whether the text is null or holds only whitespace. */
    public static boolean isBlank(String value)
    {
        // trim drops every character up to and including the space, so tabs and line breaks also
        // count as blank.
        return value == null || value.trim().isEmpty();
    }

    /** The items of a comma list, trimmed when asked; null gives none. */
    public static String[] split(String value, boolean trim)
    {
        if (value == null)
            return new String[0];
        String[] items = split(value, ",");
        // Without trim the items are left as split, spaces included.
        for (int i = 0; trim && i < items.length; i++)
            items[i] = items[i].trim();
        return items;
    }

    /** The cardinality of a relationship type: 1 for to-one ("1", "0..1", "one"), 0 for many. */
    public static int toCardinality(String type)
    {
        // Any type ending in 1 is to-one: "1" and "0..1" give 1; "0..*", "many" and null give 0.
        return type != null && (type.trim().endsWith("1") || type.trim().equalsIgnoreCase("one")) ? 1 : 0;
    }

    /** The same as toCardinality. */
    public static int parseCardinality(String type)
    {
        return toCardinality(type);
    }

    /** The current time in UTC as ISO 8601, such as 2024-01-02T03:04:05Z. */
    public static String now()
    {
        return Clock.now().format("yyyy-MM-dd'T'HH:mm:ss'Z'");
    }
}
