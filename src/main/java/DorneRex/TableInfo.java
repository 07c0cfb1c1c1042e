package DorneRex;

import java.util.Vector;

/**
 * The definition of a table: its columns, in order.
 */
public class TableInfo
{
    public Vector<ColumnDef> columns = new Vector<>();

    /**
     * The definition as an element of the info: namespace that an Atom feed declares.
     */
    public String toXml()
    {
        StringBuilder xml = new StringBuilder("<info:table>");
        for (ColumnDef c : columns)
            xml.append("<info:column name=\"").append(StringUtil.escapeXml(c.name)).append("\" alias=\"").append(StringUtil.escapeXml(StringUtil.valueOrDefault(c.alias, "")))
                    .append("\" type=\"").append(StringUtil.escapeXml(StringUtil.valueOrDefault(c.type, ""))).append("\" key=\"").append(c.primaryKey).append("\"/>");
        return xml.append("</info:table>").toString();
    }
}
