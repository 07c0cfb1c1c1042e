package DorneRex;

/**
 * rsb:catch code="pattern": takes an error whose code matches one of the comma separated glob
 * patterns ("*" when no code is given) and runs its children with _code and _description set on
 * the default item. Outside a try, call, render or script it does nothing.
 */
class CatchTag extends BlockTag implements ErrorListener
{
    /**
     * Any of these four tag names makes a catch tag.
     */
    static final KeywordSet KEYWORD = new KeywordSet("catch", "rsb:catch", "api:catch", "arc:catch");

    private DatabaseException error;
    private boolean handled;

    CatchTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "code");
    }

    @Override
    public void setError(DatabaseException error)
    {
        this.error = error;
        // A new error clears the match left by the previous one.
        this.handled = false;
    }

    @Override
    public void apply(RenderContext ctx) throws DatabaseException
    {
        // setError must have run first. A null code is matched as empty text.
        String code = error.getCode() == null ? "" : error.getCode();
        String patterns = attrs.containsKey("code") ? eval(ctx, "code") : "*";
        // Any one matching pattern is enough. handled is never cleared here, only by setError.
        for (Object p : ScriptFiles.splitList(patterns, null))
            handled |= GlobUtil.matches(code, (String) p);
        if (!handled)
            return;
        // These values are set only for a matching error, before the children run.
        ctx.getDefaultItem().setValue("_code", code);
        ctx.getDefaultItem().setValue("_description", error.getMessage());
        process(ctx);
    }

    @Override
    public boolean isHandled()
    {
        return handled;
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        if (handled)
            runChildren(ctx);
    }
}
