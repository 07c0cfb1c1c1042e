/*
 * Adds each header as a two-string array to the raw Vector that HeaderValues searches, and stops
 * at the first empty line.
 */
package DorneRex;

import java.util.Vector;

/**
 * Splits a MIME header block into {name, value} pairs, joining folded lines.
 */
public class HeaderParser
{
    public static void parse(Vector out, String headerBlock)
    {
        if (headerBlock == null)
            return;
        String[] current = null;
        for (String line : headerBlock.split("\r?\n"))
        {
            if (line.length() == 0)
                break;
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && current != null)
            {
                // current is the array already added to out, so appending here updates the stored
                // pair.
                current[1] += " " + line.trim();
                continue;
            }
            int colon = line.indexOf(':');
            // Lines with no colon, or with a colon as the first character, are skipped.
            if (colon <= 0)
                continue;
            current = new String[] {line.substring(0, colon).trim(), line.substring(colon + 1).trim()};
            out.add(current);
        }
    }
}
