package DorneRex;

/**
 * A primary item of a model bundle.
 */
public interface PrimaryItem {}
