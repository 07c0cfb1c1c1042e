package DorneRex;

/**
 * Associates a SQL statement with its mode of operation.
 */
public class StatementHolder {
	/**
	 * Both fields are final, fixed when the holder is built.
	 */
	public final SelectMode type;
	public final AbstractTableItem statement;
	public StatementHolder( AbstractTableItem statement, SelectMode type) {
		this.statement = statement;
		this.type = type;
	} //end Constructor
} //end StatementHolder
