package DorneRex;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Utility methods for parsing and formatting BigDecimal values.
 */
class BigDecimalUtil {
    /**
     * Returns BigDecimal representation for string value.
     *
     * @param value String which should be converted to number.
     * @param defaultValue Default value returned in case of empty string.
     * @return BigDecimal representation of input.
     * @throws DatabaseException Exception thrown if string value cannot be converted to number.
     */
    public static BigDecimal parseBigDecimal(final String value, final BigDecimal defaultValue) throws DatabaseException {
        BigDecimal result = defaultValue;
        // Null or empty input returns the default, which may itself be null.
        if (StringUtil.isEmpty(value)) {
            return result;
        }
        try {
            result = new BigDecimal(value);
        } catch (final Exception ex) {
            try {
                // Falls back to locale-aware parsing, so grouped forms like "1,234.5" are accepted
                // under a suitable locale.
                final Number number = NumberFormat.getInstance().parse(value);
                result = new BigDecimal(number.toString());
            } catch (final Exception ex1) {
                throw new ValueFormatException("Error parsing BigDecimal value [" + value + "].");
            }
        }
        return result;
    }

    /**
     * Returns string representation for BigDecimal.
     *
     * @param value BigDecimal value.
     * @return String representation of parameter.
     */
    public static String formatBigDecimal(final BigDecimal value) {
        return StringUtil.formatDecimal(value);
    }

}
