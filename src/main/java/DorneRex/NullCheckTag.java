package DorneRex;

/**
 * The tag of an rsb:null test: the children run when the attribute is not set.
 */
class NullCheckTag extends BaseTag
{
    /**
     * Any of the four spellings selects this tag.
     */
    static final KeywordSet KEYWORD = new KeywordSet("null", "rsb:null", "api:null", "arc:null");

    NullCheckTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "null");
    }
}
