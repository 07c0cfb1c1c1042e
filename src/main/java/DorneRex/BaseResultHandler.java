package DorneRex;

/**
 * Base class for the result handlers.
 * <p>
 * It provides the default (empty) implementation for
 * the lifecycle event handlers.
 *
 */
public abstract class BaseResultHandler implements ResultHandler {

	private boolean includeHeader;
	private boolean includeFooter;

	/**
	 * Constructor for result handlers without header and footer.
	 */
	public BaseResultHandler() {
		this(false, false);
	}

	/**
	 * Constructor.
	 * @param header true if the result handler needs a header.
	 * @param footer true if the result handler needs a footer.
	 */
	public BaseResultHandler(boolean header, boolean footer) {
		includeHeader = header;
		includeFooter = footer;
	}

	/**
	 * {@inheritDoc}
	 * Does nothing.
	 */
	@Override
	public void onEnd(Connection2 con) throws ServiceException {
	}

	/**
	 * {@inheritDoc}
	 * Does nothing.
	 */
	@Override
	public void onStart(Connection2 con) throws ServiceException {
	}
	
	/**
	 * {@inheritDoc}
	 * Does nothing.
	 */
	@Override
	public void onProperties(ConnectionProperties props) throws ServiceException {
	}

	/**
	 * {@inheritDoc}
	 * Simply returns true.
	 */
	@Override
	public boolean shouldProcess() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean includesHeader() {
		return this.includeHeader;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean includesFooter() {
		return this.includeFooter;
	}
}
