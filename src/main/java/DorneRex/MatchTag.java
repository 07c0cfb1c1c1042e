package DorneRex;

/**
 * The tag of an rsb:match test: the children run when the regular expression value is found in the attribute.
 */
class MatchTag extends BaseTag
{
    static final KeywordSet KEYWORD = new KeywordSet("match", "rsb:match", "api:match", "arc:match");

    MatchTag(QueryNode node) throws TagException
    {
        // The tag accepts only the match attribute.
        super(node, KEYWORD, "match");
    }
}
