/*
 * Holds a pivot source type, two select items, an expression array and a name, all set once in the
 * constructor. The fields cannot be reassigned, but getColumns returns the same array that was
 * passed in, so edits to that array are visible through this object.
 */
package DorneRex;

public class StatementInfo {
    private final PivotType source;
    private final SelectItem primaryColumn;
    private final SelectItem secondaryColumn;
    private final Expression[] columns;
    private final String name;

    public StatementInfo(PivotType source, SelectItem primaryColumn, SelectItem secondaryColumn, Expression[] columns, String name) {
        this.source = source;
        this.primaryColumn = primaryColumn;
        this.secondaryColumn = secondaryColumn;
        this.columns = columns;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public PivotType getSource() {
        return this.source;
    }

    public SelectItem getPrimaryColumn() {
        return this.primaryColumn;
    }

    public SelectItem getSecondaryColumn() {
        return this.secondaryColumn;
    }

    public Expression[] getColumns() {
        return this.columns;
    }
}
