package DorneRex;

/**
 * Flags of a SQL dialect that change how a statement is written.
 */
public class Dialect {
    /** Standard SQL: bound values are written as parameters. */
    public static final Dialect STANDARD = new Dialect(false);

    /**
     * When true, a statement carries its values as literals and binds no parameters.
     */
    private final boolean inlinesBoundValues;

    public Dialect(boolean inlinesBoundValues) {
        this.inlinesBoundValues = inlinesBoundValues;
    }

    /** Whether a bound value is written as a literal rather than as a parameter. */
    public boolean inlinesBoundValues() {
        return inlinesBoundValues;
    }
}
