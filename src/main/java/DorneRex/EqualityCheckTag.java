package DorneRex;

import java.util.Enumeration;

/**
 * Class that implements the different various equals tags.
 *
 */
class EqualityCheckTag extends BaseTag {

    /**
     * Every tag name in this set is handled by this class.
     */
    final static KeywordSet equalsKeywords =
            new KeywordSet("equals", "rsb:equals", "api:equals", "arc:equals", "equal");
    private String tagName = null;

    /**
     * Construct the base for an equals valued tag,
     * initlize the data memebers.
     *
     * @param qNode incoming tag xml object.
     * @throws TagException the tag has invalid syntax
     */
    public EqualityCheckTag(QueryNode qNode) throws TagException {
        super();

        node = qNode;

        // initialize the tag name.
        tagName = equalsKeywords.nameOf(qNode);

        target = null;

        // initialize the fields from the in coming parameters.
        int paramCount = 0;
        String equalsCase = null;
        // The unknown-attribute check stops on the first unexpected attribute name, whatever its
        // order.
        for (Enumeration<TagAttribute> p = node.attributes.elements();
                p.hasMoreElements();
                paramCount++) {
            TagAttribute attr = p.nextElement();
            String attrName = attr.getName();
            String attrVal = attr.getValue();
            if (attrName.equalsIgnoreCase("attr"))
                attribute = new ValueExpression(attrVal, node);
            else if (attrName.equalsIgnoreCase("action"))
                action = attrVal;
            else if (attrName.equalsIgnoreCase("item"))
                item = new ValueExpression(attrVal, node);
            else if (attrName.equalsIgnoreCase("value"))
                value = new ValueExpression(attrVal, node);
            else if (attrName.equalsIgnoreCase("case"))
                equalsCase = attrVal;
            else
                throw new TagException(tagName, "Unknown attribute " + attrName + ".", node);
        }

        // default condition
        condition = "equals";

        if (equalsCase != null) {
            // Only "ignore" or "insensitive" switch to case-insensitive comparison. Any other case
            // value keeps exact equals.
            if (equalsCase.equalsIgnoreCase("ignore") || equalsCase.equalsIgnoreCase("insensitive"))
                condition = "equalsignorecase";
        }

        // Both attr and value are mandatory. Item and action stay optional.
        if (attribute == null || value == null)
            throw new TagException(tagName, "Attribute 'attr' and 'value' must be specified " + "for " + tagName + ".", node);
    }

    /**
     * Returns the tag name
     *
     * @return tag name
     */
    @Override
    public String getTagName() {
        return tagName;
    }
}
