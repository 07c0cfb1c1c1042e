package DorneRex;

import java.util.BitSet;

/**
 * Global option flags, all off by default; flag 0 turns off the writers' status codes.
 */
public class Settings
{
    /**
     * There is one set for the whole JVM, so a flag set anywhere applies to every connection.
     */
    private static final BitSet FLAGS = new BitSet();

    public static boolean isSet(int flag)
    {
        // A flag that was never set reads as false. A negative flag throws
        // IndexOutOfBoundsException.
        return FLAGS.get(flag);
    }

    public static void set(int flag, boolean on)
    {
        FLAGS.set(flag, on);
    }
}
