package DorneRex;

import java.util.regex.Pattern;

/**
 * Glob matching: '*' matches any run of characters and '?' any one character.
 */
class GlobUtil
{
    static boolean matches(String value, String pattern)
    {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray())
        {
            if (c == '*')
                re.append(".*");
            else if (c == '?')
                re.append('.');
            else
                re.append(Pattern.quote(String.valueOf(c)));
        }
        // Must match the whole value; a null value never matches.
        return value != null && Pattern.matches(re.toString(), value);
    }
}
