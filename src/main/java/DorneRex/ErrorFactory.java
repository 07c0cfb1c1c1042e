package DorneRex;

/**
 * The name under which some callers reach ExceptionMapper's members.
 */
public class ErrorFactory extends ExceptionMapper
{
}
