package DorneRex;

/**
 * A named cursor over a table item's rows.
 */
public interface RowCursor {}
