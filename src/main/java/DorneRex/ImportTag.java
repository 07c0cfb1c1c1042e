package DorneRex;

import java.io.File;

/**
 * rsb:import file="feed.xml" [optional="true"]: reads the items of a feed file into the run's
 * results. An optional feed whose file is missing is skipped.
 */
class ImportTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("import", "rsb:import", "api:import", "arc:import");

    ImportTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "file,optional");
        require("file");
    }

    /** The feed path against the script's folder. */
    static String feedPath(BlockTag tag, RenderContext ctx) throws DatabaseException
    {
        String file = tag.eval(ctx, "file");
        String plain = file.startsWith("file://") ? file.substring("file://".length()) : file;
        return new File(plain).isAbsolute() || plain.indexOf('~') >= 0 ? file : ScriptFiles.resolvePath(ctx, tag.node.context.basePath, plain);
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        String path = feedPath(this, ctx);
        // Only the text "true", in any case, makes the feed optional.
        boolean optional = "true".equalsIgnoreCase(eval(ctx, "optional"));
        if (optional && !StringUtil.fileExists(FileUtil.resolvePath(ctx, path.replaceFirst("^file://", ""))))
            return;
        // The optional flag goes on to the loader too.
        new FileFeedSource(path).load(ctx, optional);
    }
}
