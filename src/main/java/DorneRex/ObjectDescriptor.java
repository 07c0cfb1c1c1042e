package DorneRex;

/**
 * Describes an external object to its host.
 */
public class ObjectDescriptor
{
}
