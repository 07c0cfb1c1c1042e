/*
 * A tag is built in two phases. While it is built, visit lifts catch and finally children off the
 * node and keeps them aside. When the tag runs, the subclass body executes and any
 * DatabaseException it raises goes to the catch blocks in order. The finally block runs
 * afterwards, whether the body succeeded, an error was handled or an error was rethrown.
 */
package DorneRex;

import java.util.Vector;

/**
 * A tag whose body may hold catch blocks and one finally block: an error in the body is offered
 * to the catch blocks in order, and the finally block runs in any case.
 */
abstract class SectionTag extends BlockTag implements ElementVisitor
{
    private final Vector<ErrorListener> catchBlocks = new Vector<>();
    private FinallyElement finallyBlock;

    SectionTag(QueryNode node, KeywordSet keyword, String allowed) throws TagException
    {
        super(node, keyword, allowed);
    }

    @Override
    public void visit(QueryNode child) throws TagException
    {
        if (child.userData instanceof ErrorListener)
        {
            node.removeChild(child);
            catchBlocks.add((ErrorListener) child.userData);
        }
        else if (child.userData instanceof FinallyElement)
        {
            // A second finally child raises a TagException naming the tag.
            if (finallyBlock != null)
                throw new TagException(KeywordSet.keyword(name, "script"), KeywordSet.keyword(name, "finally") + " can not be repeated within a " + KeywordSet.keyword(name, "script") + " section.", node);
            finallyBlock = (FinallyElement) child.userData;
            node.removeChild(child);
        }
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        try
        {
            body(ctx);
        }
        catch (BreakException | ContinueException ex)
        {
            // Loop-control exceptions are rethrown before any catch block sees them.
            throw ex;
        }
        catch (DatabaseException ex)
        {
            // The first catch block that reports isHandled ends the run normally; if none does,
            // the original error is rethrown.
            for (ErrorListener c : catchBlocks)
            {
                c.setError(ex);
                c.apply(ctx);
                if (c.isHandled())
                    return;
            }
            throw ex;
        }
        finally
        {
            if (finallyBlock != null)
                finallyBlock.process(ctx);
        }
    }

    protected abstract void body(RenderContext ctx) throws DatabaseException;
}
