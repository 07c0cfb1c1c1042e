package DorneRex;

/**
 * The base of the built-in scalar functions.
 */
public abstract class ScalarFunction
{
}
