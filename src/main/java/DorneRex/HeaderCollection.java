package DorneRex;

/**
 * Marker interface for the headers of a served request.
 */
public interface HeaderCollection
{
}
