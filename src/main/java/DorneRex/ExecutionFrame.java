package DorneRex;

import java.io.OutputStream;

/**
 * Where a result writer sends pushed items, and how it lays them out.
 */
public class ExecutionFrame
{
    public OutputStream output;
    public final Options options = new Options();

    public static class Options
    {
        /** One row per item instead of one block per item. */
        public boolean horizontal;
        /** The column width as text; null keeps the writer's default. */
        public String columnWidth;
    }
}
