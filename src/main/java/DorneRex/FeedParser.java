package DorneRex;

/**
 * Reads a feed given in pieces: a root element holding one element per item, each holding one
 * element per attribute value (&lt;items&gt;&lt;item&gt;&lt;name&gt;x&lt;/name&gt;&lt;/item&gt;&lt;/items&gt;). Each
 * finished item is pushed to the run's results. Errors are recorded, not thrown: a non-null code
 * means the feed was bad.
 */
class FeedParser
{
    private final RenderContext ctx;
    /**
     * Holds the input not yet read, starting at a tag that is still incomplete.
     */
    private final StringBuilder pending = new StringBuilder();
    private final java.util.Stack<String> open = new java.util.Stack<>();
    private final StringBuilder text = new StringBuilder();
    private ScriptItem item;
    private String code;
    private String detail;

    FeedParser(RenderContext ctx)
    {
        this.ctx = ctx;
    }

    String getCode()
    {
        return code;
    }

    String getDetail()
    {
        return detail;
    }

    /** Takes the next piece; whatever is complete so far is read. */
    void parse(String chunk)
    {
        // Once an error is recorded, later pieces are ignored.
        if (code != null)
            return;
        pending.append(chunk);
        int pos = 0;
        while (code == null)
        {
            int lt = pending.indexOf("<", pos);
            if (lt < 0)
            {
                // Text with no tag after it is kept as element text now.
                text.append(pending, pos, pending.length());
                pos = pending.length();
                break;
            }
            int gt = pending.indexOf(">", lt);
            // The tag is not closed yet. pending keeps everything from pos, so the '<' is read
            // again with the next piece.
            if (gt < 0)
                break;
            text.append(pending, pos, lt);
            tag(pending.substring(lt + 1, gt));
            pos = gt + 1;
        }
        pending.delete(0, pos);
    }

    private void tag(String tag)
    {
        // Declarations, processing instructions and comments are skipped.
        if (tag.startsWith("?") || tag.startsWith("!"))
            return;
        boolean close = tag.startsWith("/"), empty = tag.endsWith("/");
        // Drops a leading or trailing '/' and any attributes. "name a='1'" gives "name".
        String name = tag.replaceAll("^/|/$", "").trim().split("\\s+")[0];
        if (!close)
        {
            open.push(name);
            // Depth 1 is the root, and each element at depth 2 starts a new item.
            if (open.size() == 2)
                item = new ScriptItem(name);
            text.setLength(0);
            // A self-closing tag falls through and is closed at once.
            if (!empty)
                return;
        }
        if (open.isEmpty() || !open.peek().equals(name))
        {
            code = "rsb:feed";
            detail = "The feed is not well formed: unexpected </" + name + ">.";
            return;
        }
        open.pop();
        try
        {
            // Checked after the pop. Depth 2 means a value element closed inside an item, and
            // depth 1 means the item itself closed.
            if (open.size() == 2)
                item.addValue(name, decode(text.toString()));
            else if (open.size() == 1)
                ctx.pushItem(item);
        }
        catch (DatabaseException ex)
        {
            // A failed push is recorded like a syntax error, and parsing stops.
            code = ex.getCode();
            detail = ex.getMessage();
        }
        text.setLength(0);
    }

    private static String decode(String s)
    {
        // "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
