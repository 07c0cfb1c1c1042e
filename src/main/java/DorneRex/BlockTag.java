package DorneRex;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * What most script tags share: the node, the tag name as written, the attributes as value
 * templates, and the run bracket (position, tag stack, error report, pop).
 */
abstract class BlockTag implements Statement
{
    protected final QueryNode node;
    protected final String name;
    protected final LinkedHashMap<String, ValueExpression> attrs = new LinkedHashMap<>();

    /**
     * @param allowed the attribute names the tag takes (lower case, comma separated); null takes any
     */
    BlockTag(QueryNode node, KeywordSet keyword, String allowed) throws TagException
    {
        this.node = node;
        this.name = keyword.nameOf(node);
        for (Enumeration e = node.attributes.elements(); e.hasMoreElements();)
        {
            TagAttribute a = (TagAttribute) e.nextElement();
            // Names are lower-cased, so require, eval and allowed must use lower case.
            String key = a.getName().toLowerCase();
            // allowed is split on commas without trimming; an empty list admits no named
            // attribute.
            if (allowed != null && !Arrays.asList(allowed.split(",")).contains(key))
                throw new TagException(name, "Unknown attribute " + a.getName() + ".", node);
            // Two attributes differing only in case share a key, and the later one wins.
            attrs.put(key, new ValueExpression(a.getValue(), node));
        }
    }

    /** Fails unless the attribute is given. */
    protected void require(String attr) throws TagException
    {
        if (!attrs.containsKey(attr))
            throw new TagException(name, "Attribute " + attr + " must be specified.", node);
    }

    /** The attribute's value; null when it is not given. */
    protected String eval(RenderContext ctx, String attr) throws DatabaseException
    {
        ValueExpression v = attrs.get(attr);
        return v == null ? null : v.evaluate(ctx);
    }

    /** The item of that name, or the default item for none. */
    static ScriptItem itemOf(RenderContext ctx, String item)
    {
        // A null or empty name selects the default item.
        return StringUtil.isEmpty(item) ? ctx.getDefaultItem() : ctx.findItem(item);
    }

    @Override
    public void process(RenderContext ctx) throws DatabaseException
    {
        // Flags are set before the push so the whole run sees them.
        ctx.setFlags(node.flags);
        ctx.push(this);
        try
        {
            run(ctx);
        }
        catch (DatabaseException ex)
        {
            // Only a DatabaseException is reported; any exception still reaches pop through
            // finally.
            ctx.reportError(this, ex);
            throw ex;
        }
        finally
        {
            // In finally so the tag stack stays balanced when run fails.
            ctx.pop(this);
        }
    }

    protected abstract void run(RenderContext ctx) throws DatabaseException;

    protected void runChildren(RenderContext ctx) throws DatabaseException
    {
        FileTemplate.Markup.runChildren(node, ctx);
    }
}
