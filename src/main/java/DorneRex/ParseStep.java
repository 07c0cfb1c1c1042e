package DorneRex;

/**
 * A step run before or after a SELECT is parsed.
 */
public interface ParseStep {}
