/*
 * Walks the text one parameter at a time. Each name runs up to '=', and each value is either
 * quoted, with backslash escapes, or runs to the next ';'. get looks up names in the map that
 * parse returns.
 */
package DorneRex;

import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters of a header value ("a=b; c=\"d\""), by name ignoring case; "" when absent.
 */
public class HeaderParameters
{
    public static Map<String, String> parse(String params)
    {
        Map<String, String> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        int i = 0;
        int n = params.length();
        while (i < n)
        {
            int eq = params.indexOf('=', i);
            int semi = params.indexOf(';', i);
            // A segment with no '=' before its ';', such as "attachment" in "attachment;
            // filename=a", is skipped. When no ';' is left, parsing stops.
            if (eq < 0 || (semi >= 0 && semi < eq))
            {
                if (semi < 0)
                    break;
                i = semi + 1;
                continue;
            }
            String name = params.substring(i, eq).trim();
            StringBuilder value = new StringBuilder();
            i = eq + 1;
            while (i < n && params.charAt(i) == ' ')
                i++;
            if (i < n && params.charAt(i) == '"')
            {
                // A backslash keeps the next character literally, so "d\"e" yields d"e; an
                // unclosed quote takes the rest of the text.
                for (i++; i < n && params.charAt(i) != '"'; i++)
                {
                    if (params.charAt(i) == '\\' && i + 1 < n)
                        i++;
                    value.append(params.charAt(i));
                }
                i = params.indexOf(';', i);
                i = i < 0 ? n : i + 1;
            }
            else
            {
                int end = params.indexOf(';', i);
                end = end < 0 ? n : end;
                value.append(params.substring(i, end).trim());
                i = end + 1;
            }
            // A repeated name keeps its last value.
            result.put(name, value.toString());
        }
        return result;
    }

    public static String get(Map<String, String> params, String name)
    {
        String value = params.get(name);
        return value == null ? "" : value;
    }
}
