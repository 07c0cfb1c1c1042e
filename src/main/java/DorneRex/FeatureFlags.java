package DorneRex;

/**
 * Switches read from the system property "rsb.features" (a number whose bits are the flags).
 * Flag 1: compiled templates are tried before the files.
 */
class FeatureFlags
{
    /**
     * Read once when the class loads, so later changes to the property are not seen.
     */
    static int flags = StringUtil.toInt(System.getProperty("rsb.features"), 0);

    /**
     * flag is a bit mask and any bit of it counts. With flags 5, flags 1 and 4 are on and 2 is
     * off.
     */
    static boolean isEnabled(int flag)
    {
        return (flags & flag) != 0;
    }
}
