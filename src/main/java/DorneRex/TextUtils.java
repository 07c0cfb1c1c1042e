package DorneRex;

/**
 * StringUtil under another name, with the test of a run option.
 */
public class TextUtils extends StringUtil
{
    /** Whether the run option (such as FormatAsEntry) is set to true on the scope. */
    public static boolean isEnabled(String flag, RenderContext.State scope)
    {
        // Option values are read as strings; a non-string value fails the cast.
        return toBoolean((String) scope.options.get(flag), false);
    }
}
