package DorneRex;

/**
 * Reads the values of one kind of column.
 */
public interface TypeHandler
{
}
