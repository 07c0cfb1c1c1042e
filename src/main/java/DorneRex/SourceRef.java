package DorneRex;

/**
 * Where a metadata visitor's entries come from (a table, a view, a query).
 */
public interface SourceRef
{
}
