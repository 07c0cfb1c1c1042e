package DorneRex;

/**
 * The clause of a SELECT statement that a part belongs to.
 */
public enum SelectMode {
    /**
     * Listed in the order the clauses appear in a SELECT.
     */
    SELECT, WHERE, GROUPBY, HAVING, ORDERBY
}
