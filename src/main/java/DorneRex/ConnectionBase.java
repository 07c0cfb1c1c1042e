package DorneRex;

/**
 * The live connection as the catalog helpers see it.
 */
public interface ConnectionBase extends PropertyProvider
{
}
