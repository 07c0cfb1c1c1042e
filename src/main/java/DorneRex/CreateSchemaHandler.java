package DorneRex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The CreateSchema procedure: writes the schema of the table named by the TableName input (its
 * columns with their types, as sys_tablecolumns lists them) to the FileName input, or else to
 * TableName.rsd in the Location folder, and pushes the file written.
 */
public class CreateSchemaHandler extends AbstractQueryReader implements RecordVisitor
{
    @Override
    public String getName()
    {
        return "CREATESCHEMA";
    }

    @Override
    public void process(Connection2 conn) throws ServiceException
    {
        initialize(conn);
        String table = conn.getParameter("TableName");
        // FileName wins over Location, and Location falls back to the working folder ".".
        Path file = StringUtil.isNullOrEmpty(conn.getParameter("FileName"))
                ? Paths.get(StringUtil.valueOrDefault(properties.getProperty("Location"), "."), table + ".rsd")
                : Paths.get(conn.getParameter("FileName"));
        StringBuilder schema = new StringBuilder("<rsb:info title=\"").append(table).append("\">\n");
        for (ColumnInfo column : CatalogUtil.getTable((ConnectionBase) connectionWrapper, table).getColumns())
            schema.append("  <attr name=\"").append(column.getColumnName()).append("\" type=\"").append(column.getTypeName()).append("\"/>\n");
        try
        {
            // toAbsolutePath keeps getParent non-null even for a bare file name such as "T.rsd".
            Files.createDirectories(file.toAbsolutePath().getParent());
            // An existing file of that name is replaced.
            Files.writeString(file, schema.append("</rsb:info>\n"));
        }
        catch (java.io.IOException ex)
        {
            throw new DatabaseException("CreateSchema", "The schema file " + file + " could not be written: " + ex.getMessage(), ex);
        }
        ConnectionProperties row = conn.createRecord();
        row.setProperty("Result", "Success");
        row.setProperty("FileName", file.toString());
        // One row reports the result and the path that was written.
        SysDataReader.push(conn, row);
    }
}
