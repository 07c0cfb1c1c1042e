package DorneRex;

/**
 * A MetadataListener that is given the statement type, so a UTILITY result (which has no header
 * row) is read without skipping one.
 */
public interface StatementTypeListener extends MetadataListener
{
}
