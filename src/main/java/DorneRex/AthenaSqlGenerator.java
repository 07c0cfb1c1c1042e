/*
 * Renders SQL fragments for one dialect by overriding pieces of the base generator. Datetime
 * literals become TIMESTAMP literals, CAST target names are mapped to other type names, and a
 * column reference can be replaced by a path expression stored on the column's metadata in
 * complexTypes. LIMIT is written after OFFSET and shifted by baseIndex. All state comes from the
 * constructor and is read-only afterwards.
 */
package DorneRex;

import java.util.Hashtable;

public class AthenaSqlGenerator extends SqlGenerator {

    private final Hashtable<String, MetadataRepository> complexTypes;
    private final int baseIndex;
    private final boolean useComplexPaths;
    /**
     * Patterns handed to LiteralValue.format when renderLiteral writes a datetime literal.
     */
    private static final TimestampFormats DATE_FORMATS = new TimestampFormats("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss");


    public AthenaSqlGenerator(AthenaDialect connInfo, int baseIndex, boolean useComplexPaths, Hashtable<String, MetadataRepository> complexTypes) {
        super(connInfo);
        // Assigned after super(connInfo), so this value is in force for every override below,
        // including the bound-value check in renderLiteral.
        dialect = Dialect.STANDARD;
        this.useComplexPaths = useComplexPaths;
        this.baseIndex = baseIndex;
        this.complexTypes = complexTypes;
    }

    /**
     * Only the primary arguments are rendered, each through render and joined with ", ". With no
     * arguments the result is "(VALUES )".
     */
    @Override
    public String renderValues(ScopedArgs args) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Expression e : args.getPrimaryArgs()) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(render(e));
        }

        // For example, two values render as "(VALUES 1, 2)".
        return "(VALUES " + sb + ")";
    }

    /**
     * A named literal goes out as a bound parameter unless the dialect inlines bound values, so
     * the TIMESTAMP form only applies to unnamed literals or when inlining is on.
     */
    @Override
    public String renderLiteral(LiteralExpression literal) {
        if (literal.hasName() && !dialect.inlinesBoundValues())
            return renderBound(literal);

        LiteralValue v = literal.getValue();
        // The raw datetime value is formatted with DATE_FORMATS and wrapped in quotes. Every other
        // literal type is left to the base class.
        if (v.getType() == ValueType.DATETIME)
            return "TIMESTAMP '" + LiteralValue.format(v.getRawValue(), "", DATE_FORMATS, v.getOptions()) + "'";

        return super.renderLiteral(literal);
    }

    @Override
    public String renderFunction(FunctionExpression func) throws Exception {

        // The name is matched case-insensitively. Argument 0 is the rendered expression and
        // argument 1 supplies the target type name as a string, so CAST(x, 'float') renders as
        // "CAST(<x> AS real)".
        if (StringUtils.equalsIgnoreCase(func.getName(), "CAST")) {
            StringBuilder sb = new StringBuilder();
            sb.append("CAST").append("(");

            StringBuilder casting = new StringBuilder();
            casting.append(render(func.getArguments().get(0))).append(" AS ");
            String dest = func.getArguments().get(1).getValue().getString("");
            // Only float, int, datetime and string are renamed, each compared case-insensitively.
            // Any other name is written exactly as given.
            if (StringUtils.equalsIgnoreCase(dest, "float"))
                dest = "real";
            else if(StringUtils.equalsIgnoreCase(dest, "int"))
                dest = "integer";
            else if(StringUtils.equalsIgnoreCase(dest, "datetime"))
                dest = "timestamp";
            else if(StringUtils.equalsIgnoreCase(dest, "string"))
                dest = "varchar";
            ObjectList<Expression> parms = new ObjectList<>();
            for (int i = 2; i < func.getArguments().size(); i++) {
                parms.add(func.getArguments().get(i));
            }
            // With further arguments the target type is rendered as a function call
            if (parms.size() > 0) {
                casting.append(renderFunction(new FunctionExpression(dest, parms)));
            } else {
                casting.append(dest);
            }
            sb.append(casting).append(")");

            return sb.toString();
        } else {
            return super.renderFunction(func);
        }
    }

    /**
     * The qualifier is the table's alias when it has one, otherwise its rendered name. The dot is
     * only added when a qualifier was written.
     */
    @Override
    public String renderColumn(StringLiteral sl) throws Exception {
        StringBuilder sb = new StringBuilder();
        TableName q = sl.getTable();
        if (q != null){
            if(q.hasAlias()) {
                sb.append(renderAlias(q));
            } else {
                sb.append(renderName(q));
            }
        }

        if (sb.length() > 0)
            sb.append(".");

        // A column named $path, compared case-insensitively, is never looked up in complexTypes
        // and is always written as a quoted name.
        if (!StringUtils.equalsIgnoreCase(sl.getName(), "$path")) {
            if(useComplexPaths && this.complexTypes != null && !StringUtils.isEmpty(sl.getTableName())) {
                // A nested column may carry its own path expression
                String alternateComplexPath;
                // complexTypes holds each plain table the SELECT reads under its lowercased name and
                // alias; any other qualifier, or a column its table lacks, leaves nested or getColumn
                // null and the plain column name is quoted.
                MetadataRepository nested = complexTypes.get(sl.getTableName().toLowerCase());
                ColumnInfo column = nested == null ? null : nested.getColumn(sl.getName());
                alternateComplexPath = column == null ? null : column.getAttribute("other:complexTypePath");
                if (StringUtils.isEmpty(alternateComplexPath))
                    sb.append(quote(sl.getName()));
                else {
                    // Here the path already contains the column, so the qualifier is placed inside
                    // it and the result is returned at once. For example, qualifier "t." and path
                    // "element_at(col, 1)" give "element_at(t.col, 1)". With no qualifier the path
                    // is returned unchanged.
                    if(alternateComplexPath.startsWith("element_at(")){
                        return StringUtils.replace(alternateComplexPath, "element_at(", "element_at(" + sb);
                    }
                    else {
                        // Any other path stands in for the quoted column name, right after the
                        // qualifier.
                        sb.append(alternateComplexPath);
                    }
                }
            }
            else {
                sb.append(quote(sl.getName()));
            }
        } else
            sb.append(quote(sl.getName()));

        return sb.toString();
    }
    /**
     * OFFSET is emitted only when the rendered offset is non-empty. An empty rendered limit
     * defaults to -1, which writes no LIMIT.
     */
    @Override
    public String renderLimit(Expression limit, Expression offset) throws Exception {
        StringBuilder sb = new StringBuilder();

        String s = render(offset);
        if (!StringUtils.isEmpty(s))
            sb.append(" OFFSET ").append(s);

        // The rendered limit must be an integer string, otherwise parseInt throws
        // NumberFormatException.
        int lmt = Integer.parseInt(StringUtils.defaultIfEmpty(render(limit), "-1"));
        if (lmt >= 0)
            sb.append(" LIMIT ").append(StringUtils.valueOf(lmt + baseIndex - 1));

        return sb.toString();
    }


    public int getBaseIndex() {
        return baseIndex;
    }

    public boolean isUseComplexPaths() {
        return useComplexPaths;
    }

    public Hashtable<String, MetadataRepository> getComplexTypes() {
        return complexTypes;
    }
}
