package DorneRex;

/**
 * What a table name points at: the subquery behind it, if any.
 */
public interface TableRef {}
