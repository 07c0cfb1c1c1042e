package DorneRex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Where a result writer sends pushed items, and how it lays them out.
 */
public class ExecutionFrame extends Frame
{
    public OutputStream output;
    public final Options options = new Options();

    /**
     * Sends the text to the output as UTF-8 and empties it; without an output the text is dropped.
     */
    public void send(StringBuffer text) throws DatabaseException
    {
        try
        {
            if (output != null)
            {
                output.write(text.toString().getBytes(StandardCharsets.UTF_8));
                // Flushed on every call, so each part leaves the stream at once.
                output.flush();
            }
            // The buffer is emptied even without an output, so the same text is never sent twice.
            text.setLength(0);
        }
        catch (IOException ex)
        {
            // After an I/O failure the buffer is not emptied, because setLength is never reached.
            throw new DatabaseException("rsb:dataservices", "Unable to write the response. " + ErrorCodeException.messageOf(ex), ex);
        }
    }

    public static class Options
    {
        /** One row per item instead of one block per item. */
        public boolean horizontal;
        /** The column width as text; null keeps the writer's default. */
        public String columnWidth;
    }
}
