package DorneRex;

/**
 * Static helpers for the numeric functions.
 */
public class NumericUtil
{
    /**
     * Reads the text as a number into out[0].
     * @return false, leaving out[0] as it was, when the text is not a number
     */
    public static boolean tryParse(String text, double[] out)
    {
        try
        {
            // Surrounding white space is trimmed first. A null text throws NullPointerException,
            // which the catch turns into false like any other bad text.
            out[0] = Double.parseDouble(text.trim());
            return true;
        }
        catch (RuntimeException ex)
        {
            return false;
        }
    }

    /**
     * Raises the error for an argument of a function that is not a number.
     */
    public static void reportInvalidArgument(String function, String argument) throws DatabaseException
    {
        // Always throws; the argument fills {0} and the function's name fills {1}.
        throw ErrorFactory.create(function, "The argument [{0}] of {1} is not a valid number.", argument, function);
    }

    public static double toDegrees(double radians)
    {
        return Math.toDegrees(radians);
    }
}
