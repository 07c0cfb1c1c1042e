/*
 * Holds, unchanged, what one run needs: every field is final and package-private and is set once
 * in the constructor. Nothing is checked or copied, so null arguments and the caller's inputs
 * table are kept exactly as given.
 */
package DorneRex;

import java.util.Hashtable;

/**
 * One run of an operation script: the statement it serves, the script, and its inputs.
 */
public class ResultRequest
{
    final RequestContext context;
    final StatementExecution execution;
    final ParameterList parameters;
    final int maxItems;
    final String script;
    final int flags;
    final RequestType type;
    final Hashtable inputs;

    public ResultRequest(RequestContext context, StatementExecution execution, ParameterList parameters, int maxItems,
            String script, int flags, RequestType type, Hashtable inputs)
    {
        this.context = context;
        this.execution = execution;
        this.parameters = parameters;
        this.maxItems = maxItems;
        this.script = script;
        this.flags = flags;
        this.type = type;
        this.inputs = inputs;
    }
}
