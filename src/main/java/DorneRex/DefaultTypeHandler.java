package DorneRex;

/**
 * The handler of every column that needs no handler of its own.
 */
public class DefaultTypeHandler implements TypeHandler
{
}
