package DorneRex;

/**
 * Interface for record visitors.
 */
public interface RecordVisitor {
	/**
	 * Returns the name of this visitor.
	 * @return the name of this visitor.
	 */
	String getName();
	/**
	 * Processes the given connection object.
	 * @param con the connection object to get values from.
	 * @throws ServiceException thrown if processing fails.
	 */
	void process(Connection2 con) throws ServiceException;
}
