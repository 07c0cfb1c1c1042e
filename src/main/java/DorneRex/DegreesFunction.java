/*
 * Scalar function that takes exactly one numeric string argument and returns NumericUtil.toDegrees
 * of it as text.
 */
package DorneRex;

public class DegreesFunction extends ScalarFunction implements StringFunction {
    @Override
    public String evaluate(String[] params) throws DatabaseException {
        if (params.length != 1)
            throw ErrorFactory.create("DEGREES", "You must set one parameter.", new Object[0]);
        // A one-slot array lets tryParse hand back the parsed number alongside its success flag.
        double[] values = new double[1];
        if (!NumericUtil.tryParse(params[0], values))
            NumericUtil.reportInvalidArgument("DEGREES", params[0]);
        return "" + NumericUtil.toDegrees(values[0]);
    }
}
