package DorneRex;

/**
 * Interface for receiving chunks of bytes.
 */
public interface ByteChunkSink {
	/**
	 * Writes the given range of bytes.
	 * @param mediaId the identifier of the target.
	 * @param bytes the source bytes.
	 * @param offset the offset in the source bytes.
	 * @param length the number of bytes.
	 */
	void writeChunk(String mediaId, byte[] bytes, int offset, int length);
	/**
	 * @return true if the sink is open.
	 */
	boolean isOpen();
	/**
	 * Appends the given range of bytes.
	 * @param mediaId the identifier of the target.
	 * @param bytes the source bytes.
	 * @param offset the offset in the source bytes.
	 * @param length the number of bytes.
	 */
	void appendChunk(String mediaId, byte[] bytes, int offset, int length);
	/**
	 * @return the count held by the sink.
	 */
	int getCount();
	/**
	 * Logs the given event.
	 * 
	 * @param eventCode event code to log.
	 * @param location location of the event.
	 * @param message the event message.
	 */
	void logEvent(int eventCode, String location, String message);
}
