package DorneRex;

// class allows us to determine whenever the query could be passed-through the
// tool without having to 'play it safe' and adjust/replace table/column aliases.
//
class PassthroughFilter extends QueryRewriter {
    private boolean sawSpecialTable = false;
    private boolean sawSpecialColumn = false;

    /**
     * True only while no system, metadata or special column has been seen; the flags are never
     * reset.
     */
    public boolean isPassthrough() {
        return !sawSpecialTable && !sawSpecialColumn;
    }

    @Override
    protected TableName checkTable(TableName t) throws Exception {
        if (t != null && !t.hasQuery() && !t.isFunction()) {
            String c = t.getName();
            if (SpecialNames.isSystemTable(c) || SpecialNames.isMetadataTable(c)) {
                sawSpecialTable = true;
                // Special tables are returned unchanged and skip the base class rewrite.
                return t;
            }
        }
        return super.checkTable(t);
    }

    @Override
    protected SelectItem checkColumn(SelectItem sc) throws Exception {
        if (sc instanceof StringLiteral) {
            StringLiteral col = ((StringLiteral) sc);

            if (SpecialNames.isSpecialColumn(col.getName())) {
                sawSpecialColumn = true;
                // Special columns are returned unchanged as well, so later rewriting does not
                // rename them.
                return sc;
            }
        }
        return super.checkColumn(sc);
    }
}
