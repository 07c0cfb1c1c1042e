package DorneRex;

/**
 * Receives chunks of data and reports how many bytes it has processed.
 */
interface ChunkSink 
{
	/** 
	 * receive data and do something with it immediately.
	 * 
	 * @param message source data
	 * @param offset origination location in the source data
	 * @param lengh size of the data in the message to the sink
	 */
	void consume(byte[] message, int offset, int lengh);
	
	/**
	 * retrieve the current number of bytes processed by the sink
	 * 
	 * @return number of bytes successfully processed by the sink
	 */
	long getBytesProcessed();
}
