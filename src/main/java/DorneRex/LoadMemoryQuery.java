package DorneRex;

import java.util.Vector;

/**
 * SQL query that can mark itself with the LOADMEMORY flag.
 */
class LoadMemoryQuery extends SqlQueryBase {

	@Override
	public void prepare() throws Exception {
		super.prepare();

		// mark the query with the LOADMEMORY flag when requested
		if (loadMemory) {
			// The flag is added only after the base prepare has run.
			addFlag(128, "LOADMEMORY");
		}
	}

	@Override
	public ColumnRequest getResult() throws Exception {
		// in direct mode we handle ourselves
		if (session.isDirect()) {
			// In direct mode an empty plan with no columns and no rows is returned.
			QueryPlan plan = new QueryPlan(session, null);

			return plan.plan(new ColumnInfo[0], new Vector<Vector>()).build();
		}

		// otherwise run a single-row select built from the parsed statement
		AbstractTableItem scope = SqlStatement.parse(context.getSession().getText()).getStatement();

		SelectBuilder builder = new SelectBuilder(null);
		builder.setQuery(TableName.of(scope.getName()).build());
		builder.setScope(scope);

		QueryBuilder qb = new QueryBuilder(false);
		qb.setColumns(session.getColumnList(false));
		qb.setSession(session);
		qb.setStatement(new SqlStatement(builder));
		qb.setLimit(1);
		qb.prepare();

		return qb.execute(parameters);
	}
}
