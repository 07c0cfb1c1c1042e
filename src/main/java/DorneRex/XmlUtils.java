package DorneRex;

/**
 * StringUtil under the name the EDI handler uses, with its whole-number reader.
 */
public class XmlUtils extends StringUtil
{
    /**
     * Passes 0 as the second argument of the inherited two-argument toInt.
     */
    public static int toInt(String value)
    {
        return toInt(value, 0);
    }
}
