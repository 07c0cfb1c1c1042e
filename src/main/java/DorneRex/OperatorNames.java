package DorneRex;

/**
 * The property names under which a request lists the operators the source supports, one list a
 * category.
 */
public class OperatorNames
{
    /**
     * These strings are the names a request is read under; changing one changes what a request
     * must send.
     */
    public static final String COMPARISON = "ComparisonOperators";
    public static final String LOGICAL = "LogicalOperators";
    public static final String ARITHMETIC = "ArithmeticOperators";
    public static final String STRING = "StringOperators";
}
