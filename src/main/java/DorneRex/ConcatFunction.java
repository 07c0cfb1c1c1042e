/*
 * Scalar function that returns its string arguments joined end to end, with no separator.
 */
package DorneRex;

public class ConcatFunction extends ScalarFunction implements StringFunction {
    @Override
    public String evaluate(String[] params) throws DatabaseException {
        return StringUtil.join("", params);
    }
}
