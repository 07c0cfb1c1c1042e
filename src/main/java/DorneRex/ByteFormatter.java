package DorneRex;

/**
 * StringUtil under the name the byte and MIME pieces use (isEmpty).
 */
public class ByteFormatter extends StringUtil
{
}
