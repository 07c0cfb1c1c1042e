package DorneRex;

import java.io.File;

/**
 * File path helpers.
 */
public class PathUtils
{
    /** dir and name joined by a separator, unless dir is empty or already ends in one. */
    public static String combine(String dir, String name)
    {
        // Either slash counts as a separator on every platform, so "a\\" and "b" give "a\\b".
        if (ByteFormatter.isEmpty(dir) || dir.endsWith("/") || dir.endsWith("\\"))
            return (dir == null ? "" : dir) + name;
        return dir + File.separator + name;
    }
}
