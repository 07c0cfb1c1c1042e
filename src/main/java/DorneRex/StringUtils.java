package DorneRex;

/**
 * StringUtil under the other name that part of the code uses.
 */
public class StringUtils extends StringUtil
{
}
