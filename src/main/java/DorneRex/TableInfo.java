package DorneRex;

import java.util.Vector;

/**
 * A table or view of a database's catalog, and the definition of a result's table: its columns, in order.
 */
public class TableInfo
{
    private String catalog;
    private String schema;
    private String name;
    private String type;
    /**
     * The columns appear in toXml in this order.
     */
    public Vector<ColumnDef> columns = new Vector<>();

    public TableInfo()
    {
    }

    public TableInfo(String catalog, String schema, String name, String type)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    /**
     * The definition as an element of the info: namespace that an Atom feed declares.
     */
    public String toXml()
    {
        // A null name, alias or type is written as an empty attribute. Example:
        // <info:table><info:column name="id" alias="" type="int" key="..."/></info:table>.
        StringBuilder xml = new StringBuilder("<info:table>");
        for (ColumnDef c : columns)
            xml.append("<info:column name=\"").append(StringUtil.escapeXml(c.name)).append("\" alias=\"").append(StringUtil.escapeXml(StringUtil.valueOrDefault(c.alias, "")))
                    .append("\" type=\"").append(StringUtil.escapeXml(StringUtil.valueOrDefault(c.type, ""))).append("\" key=\"").append(c.primaryKey).append("\"/>");
        return xml.append("</info:table>").toString();
    }
}
