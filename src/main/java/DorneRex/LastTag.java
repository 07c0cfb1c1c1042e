package DorneRex;

/**
 * rsb:last: a block of a call or enum that runs only in the last round.
 */
class LastTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("last", "rsb:last", "api:last", "arc:last");

    LastTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "");
        // The parent is parsed first so that its userData holds its tag for the check below.
        StatementParser.parseStatement(node.getParent());
        if (!(node.getParent().userData instanceof CallTag || node.getParent().userData instanceof EnumTag))
            throw new TagException(name, name + " can only be within " + KeywordSet.keyword(name, "call") + " or " + KeywordSet.keyword(name, "enum") + ".", node);
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        // LoopTag.round skips this tag except in the last round, so it does no check of its own.
        runChildren(ctx);
    }
}
