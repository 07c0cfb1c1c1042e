package DorneRex;

/**
 * A column's properties by name, such as IsPseudoColumn.
 */
public interface UnifiedColumnMetadata
{
    /**
     * Property names are plain text, such as IsPseudoColumn.
     */
    String getProperty(String name);
}
