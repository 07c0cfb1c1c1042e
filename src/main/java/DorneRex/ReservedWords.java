package DorneRex;

/**
 * A JDBC dialect's SQL syntax: its statement and property keywords, whether identifiers are
 * quoted and whether LIMIT is supported. It hides no columns.
 */
public class ReservedWords implements ReservedWords2
{
    public String[] statementKeywords = new String[0];
    public String[] propertyKeywords = new String[0];
    public boolean enabled;
    public boolean quoteIdentifiers;
    public boolean supportsLimit;

    @Override
    public void filter(MetadataResult metadata)
    {
        // filteredColumns becomes the same list object as columns, not a copy, so a change to one
        // shows in the other.
        metadata.filteredColumns = metadata.columns;
    }
}
