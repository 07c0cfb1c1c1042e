package DorneRex;

/**
 * A cursor over the rows of a result, columns counted from 0.
 */
public interface ColumnRequest {
    boolean next() throws Exception;

    Object getValue(int column, int sqlType) throws Exception;
}
