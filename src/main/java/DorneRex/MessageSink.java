package DorneRex;

/**
 * Receives typed text messages.
 */
public interface MessageSink
{
    /**
     * Receive a message.
     * 
     * @param messageType
     *            An type for this message.
     * @param messageText
     *            The actual text of the message.
     */
    public void accept( int messageType, String messageText );
}
