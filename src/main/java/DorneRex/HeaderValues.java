package DorneRex;

import java.util.Vector;

/**
 * Looks up a header parsed by HeaderParser, ignoring case; "" when absent.
 */
public class HeaderValues
{
    public static String get(Vector headers, String name)
    {
        for (Object header : headers)
        {
            // Every element must be a String[] pair as HeaderParser builds; anything else throws
            // ClassCastException.
            String[] pair = (String[]) header;
            // The first match wins when a name repeats.
            if (pair[0].equalsIgnoreCase(name))
                return pair[1];
        }
        return "";
    }
}
