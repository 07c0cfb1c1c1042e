package DorneRex;

import java.util.Vector;

/**
 * Stands for an included script whose file does not exist; running it fails.
 */
class MissingTemplate implements ResultTemplate
{
    private final String file;
    private final String root;
    QueryNode rootNode;

    MissingTemplate(String file, String root)
    {
        this.file = file;
        this.root = root;
    }

    /** Builds the empty node that stands for the missing script in the tree. */
    void compile()
    {
        // The node has no children, and its ParseContext resolves paths against root.
        rootNode = new QueryNode(null, "", "", "#missing", "#missing", new Vector(), new Vector(), 0, 0, new ParseContext(root), 0);
    }

    @Override
    public String getPath()
    {
        return file;
    }

    @Override
    public void run(RenderContext ctx) throws DatabaseException
    {
        // Always throws, so a missing file is reported when the script runs, not when it compiles.
        throw new DatabaseException("rsb:parse", "The file '" + file + "' does not exist.");
    }
}
