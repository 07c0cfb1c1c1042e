package DorneRex;

/**
 * The parts of the driver that DriverLogger tells apart.
 */
public enum LogCategory
{
    REQUEST,
    STREAMING,
    METADATA,
    TABLE;

    /** The category as the logger writes it for the log source; the source names no other. */
    public LogCategory describe(Object logSource)
    {
        // Every category maps to itself; the argument is not read.
        return this;
    }

    public LogCategory resolve(Object logModules)
    {
        // Returns this category whatever modules are given.
        return this;
    }
}
