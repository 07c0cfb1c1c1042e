/*
 * Builds one row per stored routine across all schemas, in the shape of a routines metadata table,
 * and wraps the rows in a RoutineResult. Routine and parameter lookups that fail are logged and
 * treated as empty, so a failing schema or routine does not stop the rest of the listing.
 */
package DorneRex;

import java.util.ArrayList;
import java.util.List;

final class RoutinesTable extends BaseTable {

	private RoutineBodyBuilder bodyBuilder = new RoutineBodyBuilder();

	public RoutinesTable(TableContext context, ColumnMetadataWrapper[] columnInfo) throws Exception {
		super(context, columnInfo);
	}

	@Override
	public ColumnRequest buildRequest() throws Exception {
		List<ConnectionProperties> rows = new ArrayList<ConnectionProperties>();

		for (SchemaEntry schema : getSchemas().entries) {
			// Starting from an empty array means a failed lookup yields no rows for this schema.
			RoutineInfo[] routines = new RoutineInfo[0];
			try {
				routines = schema.metadata.getRoutines(null, null);
			} catch (Exception ex) {
				if (logger != null) {
					// The failure is logged only when a logger is set; otherwise it is dropped
					// silently.
					logger.logEvent(0, catalogName, StringUtils.stackTraceOf(ex));
				}
			}

			for (RoutineInfo r : routines) {
				// A failed parameter lookup still produces the routine's row, with an empty
				// parameter list.
				RoutineParam[] args = new RoutineParam[0];
				try {
					args = schema.metadata.getRoutineParams(null, null, r.getName());
				} catch (Exception ex) {
					if (logger != null) {
						logger.logEvent(0, catalogName, StringUtils.stackTraceOf(ex));
					}
				}

				rows.add(buildRoutineRow(schema, r, args));
			}
		}

		return new RoutineResult(connection, rows, columns);
	}

	private ConnectionProperties buildRoutineRow(final SchemaEntry schema, final RoutineInfo routine, final RoutineParam[] params) throws ServiceException {
		ConnectionProperties row = PropertiesFactory.create();

		row.setProperty("SPECIFIC_NAME", routine.getName());
		// The catalog, the routine type and the settings below are fixed values, the same for
		// every row.
		row.setProperty("ROUTINE_CATALOG", "def");
		row.setProperty("ROUTINE_SCHEMA", schema.name);
		row.setProperty("ROUTINE_NAME", routine.getName());
		row.setProperty("ROUTINE_TYPE", "PROCEDURE");
		row.setProperty("DATA_TYPE", routine.getDataType());

		row.setProperty("ROUTINE_BODY", "SQL");

		// One body builder is shared by all rows, so the name and the parameters must both be set
		// before each build. Otherwise the previous routine's values would carry over.
		bodyBuilder.setName(routine.getName());
		bodyBuilder.setParams(params);
		row.setProperty("ROUTINE_DEFINITION", bodyBuilder.build());

		row.setProperty("PARAMETER_STYLE", "SQL");
		row.setProperty("IS_DETERMINISTIC", "YES");
		row.setProperty("SQL_DATA_ACCESS", "CONTAINS SQL");

		row.setProperty("SECURITY_TYPE", "INVOKER");
		row.setProperty("SQL_MODE", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
		row.setProperty("ROUTINE_COMMENT", routine.getComment());
		row.setProperty("CHARACTER_SET_CLIENT", "utf8");
		row.setProperty("COLLATION_CONNECTION", "utf8_general_ci");
		row.setProperty("DATABASE_COLLATION", "utf8_general_ci");

		return row;
	}
}
