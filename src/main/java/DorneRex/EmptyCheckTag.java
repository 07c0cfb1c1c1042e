package DorneRex;

/**
 * The tag of an rsb:empty test: the children run when the attribute is not set or empty.
 */
class EmptyCheckTag extends BaseTag
{
    static final KeywordSet KEYWORD = new KeywordSet("empty", "rsb:empty", "api:empty", "arc:empty");

    EmptyCheckTag(QueryNode node) throws TagException
    {
        // This differs from ExistsTag only in its keyword and its test name.
        super(node, KEYWORD, "empty");
    }
}
