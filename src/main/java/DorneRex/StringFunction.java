package DorneRex;

/**
 * A function that works on the text of its parameters.
 */
public interface StringFunction
{
    /**
     * The parameters arrive already as text, and a failure is reported as DatabaseException.
     */
    String evaluate(String[] params) throws DatabaseException;
}
