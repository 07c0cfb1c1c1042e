/*
 * Evaluates code and desc each time the tag runs and always ends by throwing a DatabaseException.
 */
package DorneRex;

/**
 * rsb:throw code="..." desc="...": raises an error with that code and description.
 */
class ThrowTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("throw", "rsb:throw", "api:throw", "arc:throw");

    ThrowTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "code,desc");
        require("code");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        String desc = eval(ctx, "desc");
        // Without desc, the message names the tag itself, for example "Error raised by rsb:throw."
        throw new DatabaseException(eval(ctx, "code"), desc == null ? "Error raised by " + name + "." : desc);
    }
}
