package DorneRex;

/**
 * A ResultHandler under the other name that part of the code uses.
 */
public interface ResultHandler2 extends ResultHandler
{
}
