package DorneRex;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Paths of scripts and templates, and the cache of parsed ones. A parsed template is the compiled
 * form: it is reused while its file keeps its time and size, and stands in for its file once that is gone.
 */
class ScriptFiles
{
    /**
     * Keyed by path, each entry holds the template, its time-and-size stamp and the base. Nothing
     * is removed, so loadCompiled still finds a template after its file is gone.
     */
    private static final Hashtable<String, Object[]> parsed = new Hashtable<>();

    /** The name against the base folder, unless it is absolute or there is no base. */
    static String resolvePath(RenderContext ctx, String base, String name)
    {
        // A null name or base leaves the name as it is.
        if (name == null || base == null || new File(name).isAbsolute())
            return name;
        return new File(base, name).getPath();
    }

    /** A "~" name: what follows the '~' is taken from the home folder. */
    static String resolveHomePath(RenderContext ctx, String name)
    {
        String home = ctx != null ? ctx.homePath : System.getProperty("user.dir");
        // Everything up to the first '~' is dropped: "~/a.rsd" becomes home/a.rsd. With no
        // context, the working folder is home.
        return new File(home, name.substring(name.indexOf('~') + 1)).getPath();
    }

    static String getDirectory(String path)
    {
        return path == null ? null : new File(path).getAbsoluteFile().getParent();
    }

    /** The template last parsed from the path, whether or not its file is still there. */
    static ResultTemplate loadCompiled(RenderContext ctx, String path, String root)
    {
        Object[] entry = path == null ? null : parsed.get(path);
        return entry == null ? null : (ResultTemplate) entry[0];
    }

    /**
     * The parsed template of an existing file, parsed again when the file changed; null when
     * there is no such file.
     */
    static ResultTemplate loadTemplate(RenderContext ctx, String path, String base, String original) throws DatabaseException
    {
        if (!StringUtil.fileExists(path))
            return null;
        long modified;
        try
        {
            // Time and size fold into one stamp. For example, time 1000 and length 20 give 31020.
            // A change to either forces a new parse.
            modified = StringUtil.getLastModified(path) * 31 + new File(path).length();
        }
        catch (IOException ex)
        {
            // An unreadable time gives -1, which still matches an entry stored with -1.
            modified = -1;
        }
        Object[] entry = parsed.get(path);
        // The base must match too, since the template was parsed against it.
        if (entry != null && ((Long) entry[1]) == modified && java.util.Objects.equals(entry[2], base))
            return (ResultTemplate) entry[0];
        FileTemplate template = new FileTemplate(path, base);
        template.parse();
        parsed.put(path, new Object[] { template, modified, base });
        return template;
    }

    /**
     * Splits "name?a=b&c=d": the query values go into the item, the name is given back.
     */
    static String normalizeName(String name, ScriptItem input)
    {
        // A null name, or one without '?', comes back unchanged.
        int q = name == null ? -1 : name.indexOf('?');
        if (q < 0)
            return name;
        for (String pair : name.substring(q + 1).split("&"))
        {
            int eq = pair.indexOf('=');
            // Empty pairs are skipped, and a pair without '=' gets "". For example, "t?x=1&&y"
            // sets x=1 and y="" and returns "t".
            if (pair.length() > 0)
                input.setValue(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return name.substring(0, q);
    }

    private static String decode(String text)
    {
        // Per URL form decoding, '+' becomes a space.
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** The trimmed, non-empty parts of a list; the delimiters default to ",". */
    static Vector splitList(String list, String delimiters)
    {
        Vector parts = new Vector();
        if (list == null)
            return parts;
        // Each character of the delimiters separates parts, and empty tokens are not returned.
        StringTokenizer st = new StringTokenizer(list, delimiters == null ? "," : delimiters);
        while (st.hasMoreTokens())
        {
            String part = st.nextToken().trim();
            if (part.length() > 0)
                parts.add(part);
        }
        return parts;
    }

    static ResolvedPath resolveLocation(RenderContext ctx, String name)
    {
        return new ResolvedPath(getDirectory(name), name);
    }

    /** The text of a local file (UTF-8); conn is the operation asking, null for the engine. */
    static String readText(Connection2 conn, String path) throws DatabaseException
    {
        try
        {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        }
        catch (IOException ex)
        {
            // Any read failure is reported under rsb:parse with the path.
            throw new DatabaseException("rsb:parse", "The file '" + path + "' could not be read: " + ErrorCodeException.messageOf(ex), ex);
        }
    }
}
