/*
 * Reads X12 control values from an envelope segment's elements by zero-based index, trimming each
 * value unless whitespace is preserved. The control-number getters share one check that turns an
 * empty or absent element into EdiException 1011. The transaction type and name return "" instead
 * of failing. Subclasses can move the interchange, group and type positions through the protected
 * index fields.
 */
package DorneRex;

/**
 * The X12 envelope rules (type 2): ISA13, GS06, ST01/ST03 and the second element of the trailers.
 * A missing control number throws EdiException 1011.
 */
public class X12ControlHandler implements ControlHandler
{
    /**
     * Off by default, so padded values such as the fixed-width ISA13 come back trimmed.
     */
    private boolean preserveWhitespace = false;
    // element indexes of ISA13, GS06 and ST01
    protected int interchangeIndex = 12;
    protected int groupIndex = 5;
    protected int typeIndex = 0;

    public int getType()
    {
        return 2;
    }

    public void setPreserveWhitespace(boolean preserve)
    {
        preserveWhitespace = preserve;
    }

    protected String element(EdiNode control, int index)
    {
        // An index past the last element reads as "", so a short segment is not an error at this
        // point.
        String value = index < control.getAttributeCount() ? control.getAttribute(index).getValue() : "";
        return preserveWhitespace ? value : value.trim();
    }

    private String controlNumber(EdiNode control, int index)
    {
        String value = element(control, index);
        if (value.length() == 0)
            throw new EdiException(1011, control.getName() + " Control Number is missing.");
        return value;
    }

    public String getInterchangeControlNumber(EdiNode control)
    {
        return controlNumber(control, interchangeIndex);
    }

    public String getEndControlNumber(EdiNode control)
    {
        // The trailers IEA, GE and SE all carry their control number in their second element, at
        // index 1.
        return controlNumber(control, 1);
    }

    public String getGroupControlNumber(EdiNode control)
    {
        return controlNumber(control, groupIndex);
    }

    public String getTransactionType(EdiNode control)
    {
        return element(control, typeIndex);
    }

    /** The implementation convention reference (ST03), "" when absent. */
    public String getTransactionName(EdiNode control)
    {
        return element(control, 2);
    }

    public static void appendEscaped(String value, StringBuilder out)
    {
        // Escapes the five XML special characters and copies every other character unchanged.
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
    }
}
