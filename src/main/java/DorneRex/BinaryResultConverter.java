/*
 * Wraps an inner result and turns hex text held in binary-typed columns into bytes. It returns a
 * byte array when the caller asks for a binary type or calls getObject, and a single Byte when the
 * caller asks for TINYINT. Non-binary columns, columns without metadata, and indexes past the
 * metadata pass straight to the inner result with the requested type. So do empty, non-string or
 * non-hex values.
 */
package DorneRex;

import java.sql.Types;

public class  BinaryResultConverter extends ResultWrapper
{
    public BinaryResultConverter(ColumnRequest results)
    {
       super(results);
    }

    @Override
    public Object getObject( int columnIndex) throws java.lang.Exception
    {
       // Passing -99 sends binary columns down the byte-array branch, because the check below
       // leaves -99 out of the non-binary case.
       return getConvertedObject( columnIndex, -99 );
    }

    @Override
    public Object getConvertedObject( int colIndex, int colType) throws java.lang.Exception
    {
        if (inner == null) return null;

        ColumnInfo[] columns = inner.getColumns();
        if (columns == null || colIndex >= columns.length) {
            return inner.getValue(colIndex, colType);
        }

        ColumnInfo column = columns[colIndex];
        if (column == null || !isBinaryType(column.getSqlType())) {
            return inner.getValue(colIndex, colType);
        }

        // A binary request type, or -99 from getObject, takes the else branch. Any other request
        // type converts only for TINYINT and otherwise falls through to the inner value.
        if (!isBinaryType(colType) && colType != -99) {
            if (colType == Types.TINYINT) {
                Object rawValue = inner.getValue(colIndex, Types.JAVA_OBJECT);
                if (rawValue instanceof String && ((String) rawValue).length() > 0) {
                    byte[] data = decodeHex((String) rawValue);
                    if (data != null) {
                        // TINYINT needs exactly one decoded byte: "7F" yields Byte 127, while "01
                        // 02" decodes to two bytes and throws.
                        if (data.length == 1) {
                            return Byte.valueOf(data[0]);
                        }
                        throw AthenaException.create("Error converting '{0}' value to '{1}'.", rawValue, JdbcTypes.getTypeName(colType));
                    }
                }
            }
        } else {
            Object rawValue = inner.getValue(colIndex, Types.JAVA_OBJECT);
            if (rawValue instanceof String && ((String) rawValue).length() > 0) {
                byte[] data = decodeHex((String) rawValue);
                // A value that fails to decode is not an error; it falls through to the inner
                // result below.
                if (data != null) {
                    return data;
                }
            }
        }

        return inner.getValue(colIndex, colType);
    }

    private static byte[] decodeHex(String hex) {
        // Each byte takes two hex digits plus one character that is never checked, so n characters
        // give (n+1)/3 bytes. For example, "0a 1f" (5 chars) gives 2 bytes read from indexes 0-1
        // and 3-4. A 1-character string gives an empty array, and the last index read always stays
        // inside the string.
        int len = (hex.length() + 1) / 3;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int hi = hexDigitValue(hex.charAt(i * 3));
            if (hi == -1) return null;
            int lo = hexDigitValue(hex.charAt(i * 3 + 1));
            if (lo == -1) return null;
            // hi<<4|lo lies in 0..255, and the cast stores 128..255 as negative bytes, so "FF"
            // becomes -1.
            result[i] = (byte) ((hi << 4 | lo) & 0xff);
        }
        return result;
    }

    private static int hexDigitValue(char c) {
        // Both letter cases are accepted; any other character returns -1, which makes decodeHex
        // return null.
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        return -1;
    }

    private static boolean isBinaryType(int sqlType) {
        // BLOB counts as binary alongside the three JDBC binary types.
        return sqlType == Types.BINARY || sqlType == Types.VARBINARY || sqlType == Types.LONGVARBINARY || sqlType == Types.BLOB;
    }
}
