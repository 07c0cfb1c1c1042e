package DorneRex;

import java.sql.Types;

/**
 * The java.sql.Types code of a type name as Athena and the driver write it.
 */
public class JdbcTypes
{
    /**
     * The code for the type name, in any case and with or without arguments, as in decimal(10,2);
     * an unknown name gives VARCHAR.
     */
    public static int getTypeCode(String typeName)
    {
        // Lower-cased, with everything from the first ( or < dropped: decimal(10,2) gives decimal
        // and array<int> gives array. A null name gives VARCHAR.
        String name = typeName == null ? "" : typeName.trim().toLowerCase().replaceFirst("[(<].*$", "");
        switch (name)
        {
            case "boolean": return Types.BOOLEAN;
            case "tinyint": return Types.TINYINT;
            case "smallint": return Types.SMALLINT;
            case "int": case "integer": return Types.INTEGER;
            case "bigint": case "long": return Types.BIGINT;
            // float and real both give REAL, not Types.FLOAT.
            case "float": case "real": return Types.REAL;
            case "double": return Types.DOUBLE;
            case "decimal": return Types.DECIMAL;
            case "date": return Types.DATE;
            case "time": return Types.TIME;
            case "datetime": case "timestamp": return Types.TIMESTAMP;
            case "varbinary": case "binary": return Types.VARBINARY;
            case "array": return Types.ARRAY;
            // map, row and struct all report STRUCT.
            case "map": case "row": case "struct": return Types.STRUCT;
            // varchar, char, string and any unknown name give VARCHAR.
            default: return Types.VARCHAR;
        }
    }

    /** The same as getTypeCode. */
    public static int toSqlType(String typeName)
    {
        return getTypeCode(typeName);
    }

    /** The name of the java.sql.Types code, such as TINYINT; the number itself when it is unknown. */
    public static String getTypeName(int sqlType)
    {
        // Scans the public constants of java.sql.Types: Types.TINYINT gives "TINYINT", and 9999
        // gives "9999".
        for (java.lang.reflect.Field f : Types.class.getFields())
        {
            try
            {
                if (f.getInt(null) == sqlType)
                    return f.getName();
            }
            catch (IllegalAccessException ex)
            {
                // public constants are always readable
            }
        }
        return String.valueOf(sqlType);
    }
}
