package DorneRex;

/**
 * rsb:push [item="name"]: pushes a copy of the item (the default item when none is named) to the
 * run's results.
 */
class PushTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("push", "rsb:push", "api:push", "arc:push");

    PushTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "item");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        // eval reads the item attribute and itemOf resolves it to the item whose copy is pushed.
        ctx.pushItem(itemOf(ctx, eval(ctx, "item")));
    }
}
