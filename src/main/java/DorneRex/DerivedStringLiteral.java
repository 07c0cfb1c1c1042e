package DorneRex;

/**
 * A column that the engine derives itself rather than reads from the table; rewriters leave it
 * as it is.
 */
public class DerivedStringLiteral extends StringLiteral {
    public DerivedStringLiteral(TableName table, String name) {
        super(table, name);
    }

    @Override
    public Object clone() {
        // Built as this class rather than StringLiteral, so the copy is still left alone by
        // rewriters.
        DerivedStringLiteral copy = new DerivedStringLiteral(table, name);
        copy.copyFrom(this);
        return copy;
    }
}
