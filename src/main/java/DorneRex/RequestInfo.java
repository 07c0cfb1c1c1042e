package DorneRex;

/**
 * The request of a served protocol call.
 */
public interface RequestInfo
{
    /** The extra path after the resource name; null for none. */
    String getPathInfo();
}
