/*
 * Formats the present moment with a new SimpleDateFormat in the default locale.
 */
package DorneRex;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the current time.
 */
public class DateFormatter
{
    public static String formatNow(String pattern)
    {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
