package DorneRex;

/**
 * Told of each received attachment; throwing ToolkitException rejects it.
 */
public interface ConnectionInfoSink
{
    /**
     * Returns nothing, so throwing is the only way to reject an attachment.
     */
    void write(String name, String contentType, boolean noNameFound, boolean nameChanged, boolean renamed);
}
