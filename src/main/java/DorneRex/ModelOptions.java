package DorneRex;

/**
 * The options of a model bundle.
 */
public interface ModelOptions {}
