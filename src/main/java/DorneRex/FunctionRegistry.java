package DorneRex;

import java.util.Vector;

/**
 * The function signatures the source evaluates, in the order they were registered; the first that
 * accepts a call wins.
 */
public class FunctionRegistry
{
    /**
     * Static, so every caller shares one list. Order matters: a GenericFunctionSignature with
     * passUnknown set accepts any call, so signatures registered after it are never found.
     */
    private static final Vector<FunctionSignature> signatures = new Vector<>();

    public static void register(FunctionSignature signature)
    {
        signatures.add(signature);
    }

    /** The first signature that takes the call; null when none does. */
    public static FunctionSignature find(String function, int argumentCount)
    {
        for (FunctionSignature s : signatures)
            if (s.accepts(function, argumentCount))
                return s;
        return null;
    }
}
