package DorneRex;

/**
 * The protocol request being served on this thread; null outside a served request.
 */
public class ContextHolder
{
    private static final ThreadLocal<ProtocolContext> CURRENT = new ThreadLocal<>();

    public static ProtocolContext current()
    {
        return CURRENT.get();
    }

    public static void set(ProtocolContext context)
    {
        // Per thread: a request served on another thread does not see this value. Setting null
        // clears it.
        CURRENT.set(context);
    }
}
