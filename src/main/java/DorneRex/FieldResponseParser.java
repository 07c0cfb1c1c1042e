package DorneRex;

/**
 * Reads one nested value of the answer, such as QueryExecution.Status.State.
 */
public class FieldResponseParser extends StringResponseParser
{
}
