package DorneRex;

/**
 * A tag that is told about the input item of a render.
 */
interface RenderListener
{
    /**
     * Called with the item that the render takes as its input.
     */
    void onInputItem(RenderContext ctx, ScriptItem inputItem) throws DatabaseException;
}
