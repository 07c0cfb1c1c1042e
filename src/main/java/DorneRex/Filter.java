package DorneRex;

/**
 * A filter attached to a table reference.
 */
public interface Filter {}
