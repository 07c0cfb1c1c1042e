package DorneRex;

/**
 * StringUtil under another name that part of the code uses.
 */
public class TextUtil extends StringUtil
{
}
