package DorneRex;

/**
 * The connection's StateStore, under the name the result readers use.
 */
public interface ResultCache extends StateStore
{
}
