package DorneRex;

/**
 * Reads one top-level value of the answer, such as QueryExecutionId.
 */
public class ValueResponseParser extends StringResponseParser
{
}
