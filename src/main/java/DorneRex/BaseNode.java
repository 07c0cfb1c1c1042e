package DorneRex;

/**
 * Base of the script tree nodes; lets them be cloned.
 */
public class BaseNode implements Cloneable
{
}
