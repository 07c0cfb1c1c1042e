package DorneRex;

/**
 * The parts of the driver that DriverLogger tells apart.
 */
public enum LogCategory
{
    REQUEST,
    STREAMING,
    METADATA
}
