/*
 * Reads one attribute of the chosen item, rewrites it in the plain form of the evaluated type, and
 * stores it back in place. A missing attribute is left untouched. Any value that fails to parse,
 * including a fraction asked for as integer, becomes a TagException naming the attribute and the
 * type.
 */
package DorneRex;

import java.math.BigDecimal;

/**
 * rsb:treatas attr="name" [item] type="integer|number|boolean|string": rewrites the attribute's
 * value in the plain form of the type ("007" as integer is "7"); a value that is not of the type
 * is an error.
 */
class TreatAsTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("treatas", "rsb:treatas", "api:treatas", "arc:treatas");

    TreatAsTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, "attr,item,type");
        require("attr");
        require("type");
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        ScriptItem item = itemOf(ctx, eval(ctx, "item"));
        String attr = eval(ctx, "attr");
        String value = item.getValue(attr);
        // The type is lower-cased, so INTEGER and integer match. The null check comes after it, so
        // an unknown type is not reported when the attribute is missing.
        String type = eval(ctx, "type").toLowerCase();
        if (value == null)
            return;
        try
        {
            switch (type)
            {
                case "integer":
                case "int":
                    // toBigIntegerExact throws ArithmeticException on a real fraction: " 1.0 "
                    // becomes "1", but "1.5" fails.
                    value = new BigDecimal(value.trim()).toBigIntegerExact().toString();
                    break;
                case "number":
                case "decimal":
                    value = new BigDecimal(value.trim()).toPlainString();
                    break;
                case "boolean":
                case "bool":
                    // Only these six words pass, in any case. true, 1 and yes become "true";
                    // false, 0 and no become "false".
                    if (!value.trim().matches("(?i)true|false|1|0|yes|no"))
                        throw new NumberFormatException();
                    value = String.valueOf(value.trim().matches("(?i)true|1|yes"));
                    break;
                case "string":
                    break;
                default:
                    throw new TagException(name, "Unknown type " + type + ".", node);
            }
        }
        catch (NumberFormatException | ArithmeticException ex)
        {
            throw new TagException(name, "The value of " + attr + " cannot be treated as " + type + ".", node);
        }
        item.setValue(attr, value);
    }
}
