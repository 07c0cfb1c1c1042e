package DorneRex;

/**
 * An item of a SELECT statement's projection.
 */
public interface ProjectionItem {}
