package DorneRex;

/**
 * rsb:check: the children run when the attribute is set and not empty (and equals value, if
 * given). In operator mode (an rsb:if with an op... attribute) the attribute is compared with
 * value by that operator, equals when none is named.
 */
class CheckTag extends BaseTag
{
    static final KeywordSet KEYWORD = new KeywordSet("check", "rsb:check", "api:check", "arc:check");

    private final String operator;

    CheckTag(QueryNode node) throws TagException
    {
        // Written as rsb:if, the tag answers to the condition keywords instead of the check ones.
        super(node, node.getLocalName().equals("if") ? ConditionTag.KEYWORD : KEYWORD, null);
        // This must run before condition is overwritten. It keeps condition as the base
        // constructor left it, or equals when that is null.
        operator = condition == null ? "equals" : condition;
        condition = "check";
    }

    void setOperatorMode(boolean on)
    {
        condition = on ? operator : "check";
    }
}
