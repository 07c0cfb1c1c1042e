package DorneRex;

/**
 * A tag that runs its children once per value: rsb:first runs only in the first round, rsb:last
 * only in the last, rsb:continue ends a round and rsb:break ends the loop.
 */
abstract class LoopTag extends SectionTag
{
    LoopTag(QueryNode node, KeywordSet keyword, String allowed) throws TagException
    {
        super(node, keyword, allowed);
    }

    @Override
    protected void body(RenderContext ctx) throws DatabaseException
    {
        try
        {
            // A BreakException from any round ends the whole loop here, and the tag finishes
            // normally.
            loop(ctx);
        }
        catch (BreakException ex)
        {
            // the loop ends here
        }
    }

    protected abstract void loop(RenderContext ctx) throws DatabaseException;

    /** Runs one round of the children. */
    protected void round(RenderContext ctx, int index, boolean last) throws DatabaseException
    {
        // A ContinueException skips only the rest of this round's children; the loop goes on to
        // the next round.
        try
        {
            for (Object o : node.getChildren())
            {
                Object st = ((QueryNode) o).userData;
                // Children without a statement are skipped. Attribute elements run only in round
                // 0, and rsb:last only when last is true.
                if (st == null || (st instanceof AttributeElement && index != 0) || (st instanceof LastTag && !last))
                    continue;
                ((Statement) st).process(ctx);
            }
        }
        catch (ContinueException ex)
        {
            // the next round follows
        }
    }
}
