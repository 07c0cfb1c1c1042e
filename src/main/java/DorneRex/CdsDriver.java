/*
 * Dialect named CDS. After the base initialization, it creates its connection and marks that
 * connection as owned by the dialect.
 */
package DorneRex;

public class CdsDriver extends BaseDialect {

	public CdsDriver(ConnectionConfig config) {
		super(config);
	}

	@Override
	public String getName() {
		return "CDS";
	}

	@Override
	protected void initialize(boolean isReadOnly) throws Exception {
		super.initialize(isReadOnly);
		initCds();
	}

	public static boolean isCdsDriver(String driverClass) {
		// Matches, ignoring case, either the short name or the full driver class name. Input that
		// StringUtils.isEmpty accepts returns false.
		return !StringUtils.isEmpty(driverClass)
				&& (StringUtils.equalsIgnoreCase(driverClass, "CDS") || StringUtils
						.equalsIgnoreCase(driverClass, "cdata.jdbc.cds.CDSDriver"));
	}

	private void initCds() {
		connection = createConnection();
		connection.ownsConnection = true;
	}
}
