package DorneRex;

/**
 * A source of rows in a parsed query; a table item is one.
 */
public interface TableSource extends TableRef {}
