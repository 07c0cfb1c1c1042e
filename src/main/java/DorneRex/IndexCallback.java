package DorneRex;

/**
 * Callback that receives a count.
 */
public interface IndexCallback {
	/**
	 * @param count the count passed to the callback.
	 */
	void onIndex(int count);
}
