package DorneRex;

/**
 * Read-only driver properties.
 */
public interface PropertyProvider {}
