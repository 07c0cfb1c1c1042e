package DorneRex;

/**
 * A second listener of the reader's events.
 */
public interface EventMonitor extends ParserCallback
{
}
