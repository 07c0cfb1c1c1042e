package DorneRex;

/**
 * URL helpers for a served request.
 */
public class Urls
{
    /** The request's extra path after the resource; "" when there is no request or none. */
    public static String pathSuffix(ProtocolContext context)
    {
        if (context == null || context.getRequest() == null)
            return "";
        // getPathInfo is null when the request has no extra path; that becomes "".
        return StringUtil.valueOrDefault(context.getRequest().getPathInfo(), "");
    }
}
