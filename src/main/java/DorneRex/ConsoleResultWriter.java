/*
 * Formats each data item written to it as console text and sends that text, UTF-8 encoded, to the
 * frame's output stream. configure reads the horizontal flag and the column width from the frame
 * options. write resets the per-item header and value strings, fills them through appendColumns,
 * which pads each cell with pad, and then calls flush. In the default vertical mode each item
 * becomes a block of sorted "key : value" lines. In horizontal mode the first item fixes the
 * column list and the header, and each later item becomes one row in those columns.
 */
package DorneRex;

import java.util.Arrays;
import java.util.Vector;

public class ConsoleResultWriter implements ResultWriter
{
    private int columnWidth;

    /**
     * 0 selects vertical output and 1 horizontal; only configure changes it.
     */
    private int mode_is_horizontal;

    private int columnSize;

    /**
     * Column order fixed by the first item in horizontal mode; it stays null in vertical mode.
     */
    private Vector columnNames;

    private StringBuffer output;

    private int itemIndex;

    private String strHeader;

    private String strValues;

    public ConsoleResultWriter()
    {
        columnWidth = 20;
        mode_is_horizontal = 0;
        columnSize = 0;
        columnNames = null;
        output = new StringBuffer();
        itemIndex = 0;
        strHeader = "";
        strValues = "";
    }

    private void appendColumns(DataItem metaDataItem)
    {
        Vector properties = metaDataItem.getAttributeNames(null, false);

        String[] sproperties = new String[properties.size()];

        for (int i = 0; i < properties.size(); i++) {
            sproperties[i] = (String) properties.elementAt(i);
        }

        // Sorting makes both layouts list properties alphabetically, in the same order for every
        // item.
        Arrays.sort(sproperties);

        if (mode_is_horizontal == 0) {
            strValues += "\n";
            strValues += "  ##### Item " + itemIndex + "#####" + "\n";

            for (int i = 0; i < sproperties.length; i++) {
                String propKey = sproperties[i];

                AttributeInfo colMap = ItemUtil.getAttributeInfo(propKey);

                // Properties without AttributeInfo are left out of the vertical listing.
                if (colMap == null)
                    continue;

                strValues += "\n";

                String key = pad(propKey);

                String value = joinValues(metaDataItem.getValues(propKey,
                    true));

                strValues += key + " : " + value;
            }

            return;
        }

        // Only the first item reaches this branch; the columns picked here, leaving out names
        // without AttributeInfo or in the rss namespace, stay fixed for every later item.
        if (columnNames == null) {
            columnNames = new Vector();

            for (int i = 0; i < sproperties.length; i++) {
                String propName = sproperties[i];

                AttributeInfo metaDataName = ItemUtil.getAttributeInfo(propName);

                if (metaDataName == null)
                    continue;

                if (metaDataName.namespace != null &&
                    metaDataName.namespace.equals("rss")) {
                    continue;
                }

                columnNames.add(propName);

                strHeader += pad(metaDataName.displayName);
                strValues += pad(joinValues(metaDataItem.getValues(propName,
                            true)));

                columnSize++;
            }

            // No eligible columns found: fall back to every property.
            if (columnSize == 0) {
                // Here getAttributeInfo may return null, and then the property name is the header.
                for (int i = 0; i < sproperties.length; i++) {
                    String propName = sproperties[i];

                    AttributeInfo metaDataName = ItemUtil.getAttributeInfo(propName);

                    columnNames.add(propName);
                    strHeader += pad(metaDataName != null ? metaDataName.displayName : propName);
                    strValues += pad(joinValues(metaDataItem.getValues(propName,
                                true)));

                    columnSize++;
                }
            }
        } else {
            // Later items print only the remembered columns, in that order; a null value list
            // turns into an empty padded cell through joinValues.
            for (int i = 0; i < columnNames.size(); i++) {
                String propName = (String) columnNames.elementAt(i);

                strValues += pad(joinValues(metaDataItem.getValues(propName,
                            true)));
            }
        }
    }

    @Override
    public void write(ExecutionFrame frame, DataItem metaDataItem)
        throws DatabaseException
    {
        columnSize = 0;
        itemIndex++;

        strHeader = "";
        strValues = "";

        appendColumns(metaDataItem);

        // The header is written once, before the first item's values; in vertical mode it is
        // empty, so only a newline appears.
        if (itemIndex == 1) {
            output.append(strHeader + "\n");
        }

        output.append(strValues + "\n");

        flush(frame);
    }

    /**
     * When frame.output is null nothing is written, but the buffer is still cleared, so text never
     * carries over to the next item. Encoding or write failures surface as DatabaseException.
     */
    private void flush(ExecutionFrame frame)
        throws DatabaseException
    {
        try {
            byte[] bytes = ByteStrings.stringToUtf8Bytes(output.toString());

            if (frame.output != null) {
                frame.output.write(bytes);
                frame.output.flush();
            }

            output = new StringBuffer();
        } catch (Exception ex) {
            throw new DatabaseException("rsb:console_repsonse",
                "Unable to write to the console."
                + "The write failed because of the following error."
                + ErrorCodeException.messageOf(ex));
        }
    }

    /**
     * A null list gives an empty string, and a single value is returned without escaping. Several
     * values are joined with commas after each one is passed to ItemUtil.escapeChars with the
     * comma and '/'.
     */
    private String joinValues(Vector values)
    {
        String value = "";

        if (values == null) {
            return value;
        }

        if (values.size() == 1) {
            value = (String) values.elementAt(0);
        } else {
            for (int i = 0; i < values.size(); i++) {
                if (i != 0) {
                    value += ',';
                }

                value += ItemUtil.escapeChars((String) values.elementAt(i), new char[] { ',' },
                        '/');
            }
        }

        return value;
    }

    /**
     * A string longer than columnWidth - 1 is cut to columnWidth - 6 characters plus " ...", then
     * padded to columnWidth: after the text in vertical mode, before it in horizontal mode.
     * Example: with width 20, a 25-character name becomes 14 characters plus " ..." (18 in all)
     * plus two spaces.
     */
    private String pad(String s)
    {
        if (s.length() > (columnWidth - 1)) {
            s = s.substring(0, columnWidth - 6) + " ...";
        }

        while ((columnWidth - s.length()) > 0) {
            if (mode_is_horizontal == 0) {
                s += " ";
            } else {
                s = " " + s;
            }
        }

        return s;
    }

    /**
     * A width that parses to 0 keeps the current value, and any width under 10 is raised to 10,
     * which keeps the substring in pad in range. Example: "6" gives 10 and "30" gives 30; with no
     * option the width stays 20.
     */
    @Override
    public void configure(ExecutionFrame frame)
        throws DatabaseException
    {
        if (frame.options.horizontal == true) {
            mode_is_horizontal = 1;
        }

        String size = frame.options.columnWidth;

        if (size != null) {
            int newSize = ItemUtil.parseInt(size);

            if (newSize != 0) {
                columnWidth = newSize;
            }

            if (columnWidth < 10) {
                columnWidth = 10;
            }
        }
    }
}
