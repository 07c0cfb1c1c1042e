package DorneRex;

import java.util.StringTokenizer;

/**
 * Splits an XPath into its steps; empty steps are always skipped.
 */
public class PathTokenizer extends StringTokenizer
{
    public PathTokenizer(String path, String separators)
    {
        // Each character of separators ends a step, and a run of separators yields no empty step.
        super(path, separators);
    }

    public void setSkipEmpty(boolean skip)
    {
    }
}
