package DorneRex;

/**
 * The empty byte array under its other name, and the base of the configurable components:
 * a notify target, a "name[=value]" config entry and a message hook.
 */
public class EmptyBytes extends ByteUtils implements MessageSink {
    /**
     * The same array object as EMPTY_BYTES, not a copy, so the two names compare equal with ==.
     */
    public static final byte[] EMPTY = EMPTY_BYTES;

    protected Object notifyTarget;

    public EmptyBytes(Object notifyTarget) {
        this.notifyTarget = notifyTarget;
    }

    public String config(String setting) {
        return config(new ConfigParameter(setting));
    }

    /** Unknown names are answered with "". */
    protected String config(ConfigParameter parameter) throws ComponentException {
        return "";
    }

    public void accept(int messageType, String messageText) {
        // A null target, or one that is not a MessageSink, silently drops the message.
        if (notifyTarget instanceof MessageSink) {
            ((MessageSink) notifyTarget).accept(messageType, messageText);
        }
    }
}
