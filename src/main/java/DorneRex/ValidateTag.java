package DorneRex;

import java.util.regex.Pattern;

/**
 * rsb:validate attr="name" [item] [pattern="regex"] [desc="message"]: fails unless the attribute
 * is set, not empty, and (with pattern) matches the whole regular expression.
 */
class ValidateTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("validate", "rsb:validate", "api:validate", "arc:validate");

    ValidateTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "attr,item,pattern,desc");
        require("attr");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        String attr = eval(ctx, "attr");
        String value = itemOf(ctx, eval(ctx, "item")).getValue(attr);
        String pattern = eval(ctx, "pattern");
        // Pattern.matches needs the whole value to match, so "ab" fails "a"; an empty value fails
        // even without a pattern.
        if (StringUtil.isEmpty(value) || (pattern != null && !Pattern.matches(pattern, value)))
        {
            // desc is evaluated only when the check fails.
            String desc = eval(ctx, "desc");
            throw new TagException(name, desc != null ? desc : "The attribute " + attr + " has no valid value.", node);
        }
    }
}
