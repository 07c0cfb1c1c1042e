package DorneRex;

/**
 * A ResultSink told of each column description and each row that JsonResponseParser reads; the
 * values are in the connection's current row.
 */
public interface ServiceRequestHandler extends ResultSink<ConnectionProperties[]>
{
    /**
     * Called once for each column description the parser reads, with the frame it came from.
     */
    void onColumnInfo(Connection2 frame) throws DatabaseException;

    void onRowData(Connection2 frame) throws DatabaseException;
}
