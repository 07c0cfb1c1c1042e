package DorneRex;

/**
 * The signature that takes any function the named ones do not: with passUnknown set, a call of an
 * unknown name is sent to the source as written, its result typed VARCHAR.
 */
public class GenericFunctionSignature extends FunctionSignature
{
    private final boolean passUnknown;

    public GenericFunctionSignature(boolean passUnknown)
    {
        // The name "*" is never read, since accepts is overridden.
        super("*", java.sql.Types.VARCHAR, 0, Integer.MAX_VALUE);
        this.passUnknown = passUnknown;
    }

    @Override
    public boolean accepts(String function, int argumentCount)
    {
        // Ignores the name and count: with passUnknown false it accepts nothing, with true
        // everything.
        return passUnknown;
    }
}
