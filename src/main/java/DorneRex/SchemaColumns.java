/*
 * Pairs a schema with its column literals. clone deep-copies each column but shares the same
 * schema object with the copy.
 */
package DorneRex;

public final class SchemaColumns implements Copyable {
    private SchemaInfo schema;
    private LiteralValue[] columns;

    public SchemaColumns(SchemaInfo schema, LiteralValue[] columns) {
        this.schema = schema;
        this.columns = columns;
    }

    public SchemaInfo getSchema() {
        return schema;
    }

    public LiteralValue[] getColumns() {
        // Returns the stored array itself, so changes made through it affect this object.
        return this.columns;
    }

    @Override
    public Object clone() {
        LiteralValue[] nodes = new LiteralValue[columns.length];
        for (int iX = 0; iX < nodes.length; iX++) {
            nodes[iX] = (LiteralValue) columns[iX].clone();
        }
        return new SchemaColumns(schema, nodes);
    }
} //-- SchemaColumns
