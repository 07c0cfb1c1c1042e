package DorneRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying for the archive components.
 */
public class StreamUtil
{
    /** Copies in to out until the end of in; the progress target and total are markers only. */
    public static void copy(InputStream in, OutputStream out, Http3Frame progress, long total) throws IOException
    {
        // Reads in to its end without closing either stream; progress and total are not consulted.
        in.transferTo(out);
    }
}
