/*
 * Caches in a file the items that a block of child tags produces. run resolves the file attribute.
 * If the file exists, it is loaded as a feed and the children are skipped. Otherwise the children
 * run, and the items they add to ctx.results are written to the file as an items feed, with one
 * element per attribute value.
 */
package DorneRex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * rsb:cache file="feed.xml": when the file exists its items are read into the results instead of
 * running the children; otherwise the children run and the items they push are saved to the file
 * as a feed.
 */
class FeedCache extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("cache", "rsb:cache", "api:cache", "arc:cache");

    FeedCache(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "file");
        require("file");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        String path = ImportTag.feedPath(this, ctx);
        String file = FileUtil.resolvePath(ctx, path.replaceFirst("^file://", ""));
        if (StringUtil.fileExists(file))
        {
            new FileFeedSource(path).load(ctx, false);
            return;
        }
        // Items before index first came from earlier tags; only those added by the children are
        // saved.
        int first = ctx.results.size();
        runChildren(ctx);
        StringBuilder feed = new StringBuilder("<items>\n");
        for (int i = first; i < ctx.results.size(); i++)
        {
            ScriptItem item = ctx.results.get(i);
            feed.append("<item>");
            for (Object n : item.getAttributeNames(null, false))
                for (Object v : item.getValues((String) n, false))
                    feed.append('<').append(n).append('>').append(escape((String) v)).append("</").append(n).append('>');
            feed.append("</item>\n");
        }
        feed.append("</items>\n");
        try (OutputStream out = new FileOutputStream(file))
        {
            out.write(feed.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException ex)
        {
            throw new TagException(name, "The feed could not be saved to " + file + ": " + ErrorCodeException.messageOf(ex), node);
        }
    }

    private static String escape(String v)
    {
        // A null value gives an empty element; & is replaced first so the added entities are not
        // escaped twice.
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
