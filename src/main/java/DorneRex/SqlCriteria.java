package DorneRex;

/**
 * Which parts of a SELECT the source runs itself; the engine runs the rest in memory.
 */
public class SqlCriteria
{
    /** Athena runs every clause of a SELECT. */
    public static final SqlCriteria athenaCriteria = new SqlCriteria(
            "WHERE", "GROUPBY", "HAVING", "ORDERBY", "LIMIT", "OFFSET", "JOIN", "DISTINCT", "UNION", "SUBQUERY");

    private final String[] clauses;

    public SqlCriteria(String... clauses)
    {
        // The array is kept as passed.
        this.clauses = clauses;
    }

    public boolean supports(String clause)
    {
        // The match is exact apart from case: "orderby" is supported, but "ORDER BY" with a space
        // is not.
        for (String c : clauses)
            if (c.equalsIgnoreCase(clause))
                return true;
        return false;
    }
}
