package DorneRex;

/**
 * The tag of an rsb:exists test: the children run when the attribute is set.
 */
class ExistsTag extends BaseTag
{
    static final KeywordSet KEYWORD = new KeywordSet("exists", "rsb:exists", "api:exists", "arc:exists");

    ExistsTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "exists");
    }
}
