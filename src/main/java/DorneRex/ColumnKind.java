package DorneRex;

/**
 * The kinds of column types that ComplexTypeParser reads.
 */
public enum ColumnKind
{
    /**
     * Declaration order fixes each constant's ordinal and its compareTo order.
     */
    PRIMITIVE,
    STRUCT,
    ARRAY,
    MAP
}
