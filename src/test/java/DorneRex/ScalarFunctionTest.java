/*
 * Checks two scalar functions that take string arguments and return strings, the DatabaseException
 * they raise on a wrong argument count or a non-numeric argument, and BigDecimalUtil parsing with
 * a fallback default.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

class ScalarFunctionTest {

    @Test
    void concatAndDegreesEvaluateTheirArguments() {
        assertEquals("abc", new ConcatFunction().evaluate(new String[] {"a", "b", "c"}));
        // The argument is the string form of pi, and the result is expected as the string form of
        // the double 180.0.
        assertEquals("180.0", new DegreesFunction().evaluate(new String[] {String.valueOf(Math.PI)}));

        DatabaseException twoArgs = assertThrows(DatabaseException.class,
                () -> new DegreesFunction().evaluate(new String[] {"1", "2"}));
        // The error code is the function's name, and the message states how many parameters it
        // takes.
        assertEquals("You must set one parameter.", twoArgs.getMessage());
        assertEquals("DEGREES", twoArgs.getCode());
        assertThrows(DatabaseException.class, () -> new DegreesFunction().evaluate(new String[] {"x"}));
    }

    @Test
    void bigDecimalParsesOrRejects() {
        assertEquals(new BigDecimal("1234.5"), BigDecimalUtil.parseBigDecimal("1234.5", null));
        // An empty string yields the supplied default instead of a parse failure. Text that is not
        // a number throws ValueFormatException with the input quoted in the message.
        assertEquals(BigDecimal.ONE, BigDecimalUtil.parseBigDecimal("", BigDecimal.ONE));
        ValueFormatException error = assertThrows(ValueFormatException.class,
                () -> BigDecimalUtil.parseBigDecimal("abc", null));
        assertEquals("Error parsing BigDecimal value [abc].", error.getMessage());
    }
}
