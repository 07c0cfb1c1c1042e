package DorneRex;

/**
 * Converts a driver's column metadata to the standard form: the java.sql.Types code of its type
 * name.
 */
public class ColumnMetadataConverter
{
    public static Integer convert(BaseColumnMetadata column)
    {
        // Only the type name counts; the rest of the metadata is ignored.
        return JdbcTypes.getTypeCode(column.getTypeName());
    }
}
