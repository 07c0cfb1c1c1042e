package DorneRex;

import java.util.Hashtable;

/**
 * Static helpers of the catalog layer.
 */
public class CatalogUtil
{
    /**
     * Reads a connection string of the form Key=Value;Key2='a;b'. A value in single or double
     * quotes may hold ';' and '=', and a doubled quote inside it stands for one. Keys are kept as
     * written; keys and unquoted values are trimmed, and a part without '=' is skipped.
     * @param str the connection string; null gives an empty table
     * @return the values by key
     */
    public static Hashtable parseConnectionString(String str)
    {
        Hashtable<String, String> result = new Hashtable<>();
        int i = 0;
        int n = str == null ? 0 : str.length();
        while (i < n)
        {
            int eq = str.indexOf('=', i);
            int semi = str.indexOf(';', i);
            if (eq < 0 || (semi >= 0 && semi < eq))
            {
                // A part without '=' holds no value.
                i = semi < 0 ? n : semi + 1;
                continue;
            }
            String key = str.substring(i, eq).trim();
            i = eq + 1;
            while (i < n && str.charAt(i) == ' ')
            {
                i++;
            }
            StringBuilder value = new StringBuilder();
            if (i < n && (str.charAt(i) == '\'' || str.charAt(i) == '"'))
            {
                char quote = str.charAt(i++);
                while (i < n)
                {
                    char c = str.charAt(i++);
                    if (c != quote)
                    {
                        value.append(c);
                    }
                    else if (i < n && str.charAt(i) == quote)
                    {
                        value.append(quote);
                        i++;
                    }
                    else
                    {
                        break;
                    }
                }
                int end = str.indexOf(';', i);
                i = end < 0 ? n : end + 1;
            }
            else
            {
                int end = str.indexOf(';', i);
                value.append(str.substring(i, end < 0 ? n : end).trim());
                i = end < 0 ? n : end + 1;
            }
            if (key.length() > 0)
            {
                result.put(key, value.toString());
            }
        }
        return result;
    }
}
