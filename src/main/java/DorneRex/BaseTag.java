package DorneRex;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * The attribute test tags: reads attribute attr of item (or of the default item) and tests it by
 * condition against value. When the test holds the children run, except rsb:else blocks, which
 * run when it fails. action="break" or "continue" ends the loop or the round when the test holds.
 * As rsb:compare, the condition is given by the condition (or op...) attribute.
 */
class BaseTag implements Statement
{
    /**
     * The tag names this class answers to when no other keyword set is given.
     */
    static final KeywordSet KEYWORD = new KeywordSet("compare", "rsb:compare", "api:compare", "arc:compare");

    protected QueryNode node;
    /** The item tested; null to read item (or the default item) at run time. */
    protected ScriptItem target;
    protected ValueExpression attribute;
    protected ValueExpression item;
    protected ValueExpression value;
    protected String action;
    protected String condition;
    private String tagName;

    BaseTag()
    {
    }

    BaseTag(QueryNode node) throws TagException
    {
        this(node, KEYWORD, null);
        // A compare tag with no condition attribute tests for equality.
        if (condition == null)
            condition = "equals";
    }

    /**
     * Reads attr, item, value and action, and, when condition is null, condition or op... .
     */
    BaseTag(QueryNode node, KeywordSet keyword, String condition) throws TagException
    {
        this.node = node;
        this.tagName = keyword.nameOf(node);
        this.condition = condition;
        // When the caller fixes the condition, a condition or op... attribute is refused as
        // unknown.
        boolean fixed = condition != null;
        for (Enumeration e = node.attributes.elements(); e.hasMoreElements();)
        {
            TagAttribute a = (TagAttribute) e.nextElement();
            String key = a.getName().toLowerCase();
            if (key.equals("attr"))
                attribute = new ValueExpression(a.getValue(), node);
            else if (key.equals("item"))
                item = new ValueExpression(a.getValue(), node);
            else if (key.equals("value"))
                value = new ValueExpression(a.getValue(), node);
            else if (key.equals("action"))
                action = a.getValue();
            else if (!fixed && (key.equals("condition") || key.startsWith("op")))
                this.condition = a.getValue().toLowerCase();
            else
                throw new TagException(tagName, "Unknown attribute " + a.getName() + ".", node);
        }
        if (attribute == null)
            throw new TagException(tagName, "Attribute 'attr' must be specified for " + tagName + ".", node);
    }

    public String getTagName()
    {
        return tagName;
    }

    @Override
    public void process(RenderContext ctx) throws DatabaseException
    {
        ctx.setFlags(node.flags);
        ctx.push(this);
        try
        {
            boolean holds = test(ctx);
            // Break and continue are thrown before any child runs, so none run on that round.
            if (holds && "break".equalsIgnoreCase(action))
                throw new BreakException(node);
            if (holds && "continue".equalsIgnoreCase(action))
                throw new ContinueException(node);
            runBranch(node, ctx, holds);
        }
        catch (DatabaseException ex)
        {
            // The error is reported and then rethrown. The pop in finally keeps the context
            // balanced for break and continue as well.
            ctx.reportError(this, ex);
            throw ex;
        }
        finally
        {
            ctx.pop(this);
        }
    }

    /** Runs the children other than rsb:else when the test holds, else the rsb:else blocks. */
    static void runBranch(QueryNode node, RenderContext ctx, boolean holds) throws DatabaseException
    {
        for (Object o : node.getChildren())
        {
            Object st = ((QueryNode) o).userData;
            // Children with no statement are skipped. rsb:else blocks run only when the test
            // fails, and all other children only when it holds.
            if (st != null && (st instanceof ElseTag) != holds)
                ((Statement) st).process(ctx);
        }
    }

    protected boolean test(RenderContext ctx) throws DatabaseException
    {
        ScriptItem source = target != null ? target : BlockTag.itemOf(ctx, item == null ? null : item.evaluate(ctx));
        String actual = source.getValue(attribute.evaluate(ctx));
        String expected = value == null ? null : value.evaluate(ctx);
        switch (condition)
        {
            // These four conditions need no value attribute.
            case "exists":
                return actual != null;
            case "null":
                return actual == null;
            case "empty":
                return StringUtil.isEmpty(actual);
            case "check":
                // check holds for a non-empty value that, when value is given, also equals it.
                return !StringUtil.isEmpty(actual) && (expected == null || expected.equals(actual));
            default:
                break;
        }
        if (expected == null)
            throw new TagException(tagName, "Attribute 'value' must be specified for " + tagName + ".", node);
        // An absent attribute satisfies only notequals.
        if (actual == null)
            return condition.equals("notequals");
        switch (condition)
        {
            case "equals":
                return actual.equals(expected);
            case "equalsignorecase":
                return actual.equalsIgnoreCase(expected);
            case "notequals":
                return !actual.equals(expected);
            case "contains":
                return actual.contains(expected);
            case "match":
                // The regular expression may match anywhere in the text, and it is compiled on
                // every test.
                return Pattern.compile(expected).matcher(actual).find();
            case "greater":
                return compare(actual, expected) > 0;
            case "greaterorequal":
                return compare(actual, expected) >= 0;
            case "less":
                return compare(actual, expected) < 0;
            case "lessorequal":
                return compare(actual, expected) <= 0;
            default:
                throw new TagException(tagName, "Unknown condition " + condition + ".", node);
        }
    }

    /** Compares as numbers when both are numbers, else as text. */
    private static int compare(String a, String b)
    {
        try
        {
            // Numbers are compared by value: "10" is greater than "9", and "1.0" equals "1.00". If
            // either side is not a number, the text comparison puts "10" before "9".
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
        }
        catch (NumberFormatException ex)
        {
            return a.compareTo(b);
        }
    }
}
