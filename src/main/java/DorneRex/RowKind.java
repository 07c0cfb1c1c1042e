package DorneRex;

/**
 * What a row holds: data, or the description of a column.
 */
public enum RowKind
{
    DATA,
    SCHEMA
}
