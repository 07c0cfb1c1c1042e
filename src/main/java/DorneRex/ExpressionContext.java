package DorneRex;

/**
 * The dialect settings that an expression is rendered with.
 */
public interface ExpressionContext {
    /** The parameter placeholder pattern, {0} standing for the parameter's name; null for "?". */
    String getParameterFormat();
}
