package DorneRex;

/**
 * Rewrites a function call into another.
 */
public interface FunctionRewriter {
    boolean canRewrite(SelectItem selectItem);

    /**
     * May throw any checked Exception, which callers must handle.
     */
    Expression rewrite(SelectItem selectItem) throws Exception;
}
