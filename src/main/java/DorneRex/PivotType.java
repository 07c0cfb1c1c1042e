package DorneRex;

/**
 * The kind of a pivot clause.
 */
public enum PivotType {
    /**
     * PIVOT turns rows into columns; UNPIVOT turns columns into rows.
     */
    PIVOT, UNPIVOT
}
