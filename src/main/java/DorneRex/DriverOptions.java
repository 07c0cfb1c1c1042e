package DorneRex;

/**
 * Options the host passes when it builds a connection's handler chain; the Athena chain reads none.
 */
public interface DriverOptions
{
}
