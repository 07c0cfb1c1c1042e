package DorneRex;

/**
 * Interface for record visitors.
 */
public interface RecordVisitor {
	/**
	 * Returns the name of this visitor.
	 * @return the name of this visitor.
	 */
	default String getName() {
		return getClass().getSimpleName();
	}
	/**
	 * Processes the given connection object.
	 * @param con the connection object to get values from.
	 * @throws ServiceException thrown if processing fails.
	 */
	default void process(Connection2 con) throws ServiceException {
		visit(con);
	}
	/**
	 * The same as process, for visitors that are called as page callbacks; one of the two is
	 * written by each visitor.
	 * @param con the connection object to get values from.
	 * @throws ServiceException thrown if processing fails, or when the visitor writes neither.
	 */
	default void visit(Connection2 con) throws ServiceException {
		throw new ServiceException(getName(), "The operation " + getName() + " does not process records.");
	}
}
