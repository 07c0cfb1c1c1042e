package DorneRex;

/**
 * A part of the parse tree that the SQL writer renders.
 */
public interface SqlElement {}
