/*
 * A row cursor whose methods default to one another, so an implementation needs only some of them.
 * next and moveNext call each other. getValue, getCell, getObjectAs and getObjectAt form a cycle,
 * and getColumns, getMetaData and getRows form another. An implementation must override at least
 * one method in each cycle, or a call recurses until StackOverflowError.
 */
package DorneRex;

/**
 * A cursor over the rows of a result, columns counted from 0.
 */
public interface ColumnRequest {
    /**
     * Calls moveNext, which calls back here unless one of the two is overridden.
     */
    default boolean next() throws Exception {
        return moveNext();
    }

    default boolean moveNext() throws Exception {
        return next();
    }

    /** The value as the java.sql.Types code asks; getCell, getObjectAs and getObjectAt are its other names. */
    default Object getValue(int column, int sqlType) throws Exception {
        return getCell(column, sqlType);
    }

    default Object getCell(int column, int sqlType) throws Exception {
        return getObjectAs(column, sqlType);
    }

    default Object getObjectAs(int column, int sqlType) throws Exception {
        return getObjectAt(column, sqlType);
    }

    default Object getObjectAt(int column, int sqlType) throws Exception {
        return getValue(column, sqlType);
    }

    /** The result's columns; getMetaData and getRows are its other names. */
    default ColumnInfo[] getColumns() throws Exception {
        return getMetaData();
    }

    default ColumnInfo[] getMetaData() throws Exception {
        return getRows();
    }

    default ColumnInfo[] getRows() throws Exception {
        return getColumns();
    }

    /**
     * getObject asks for Types.OTHER through the typed cycle, so this also ends in an overridden
     * typed getter.
     */
    default Object getValue(int column) throws Exception {
        return getObject(column);
    }

    default boolean isNull(int column) throws Exception {
        // Fetches the whole value just to test it for null.
        return getObject(column) == null;
    }

    default boolean isNullAt(int column) throws Exception {
        return isNull(column);
    }

    default boolean isAfterLast() throws Exception {
        return false;
    }

    default boolean isClosed() throws Exception {
        return false;
    }

    /**
     * Like previous and seek, this reports false when not overridden; absolute goes through seek.
     */
    default boolean first() throws Exception {
        return false;
    }

    default boolean previous() throws Exception {
        return false;
    }

    default boolean seek(int row) throws Exception {
        return false;
    }

    default boolean absolute(int row) throws Exception {
        return seek(row);
    }

    /**
     * Stays 0 even when getColumns returns columns, unless overridden.
     */
    default int getColumnCount() {
        return 0;
    }

    default int getRowIndex() {
        return -1;
    }

    default int getPosition() {
        return getRowIndex();
    }

    default int getIndex() throws Exception {
        return getRowIndex();
    }

    /** The number of rows; -1 when it is not known. */
    default int getRowCount() throws Exception {
        return -1;
    }

    /**
     * Does nothing by default; setContext, setHandler and addMonitor all forward here.
     */
    default void setProgressListener(ProgressListener listener) {
    }

    default void setContext(ProgressListener listener) {
        setProgressListener(listener);
    }

    default void setHandler(ProgressListener listener) {
        setProgressListener(listener);
    }

    default void addMonitor(ProgressListener listener) {
        setProgressListener(listener);
    }

    /** The value as the result holds it. */
    default Object getObject(int column) throws Exception {
        return getValue(column, java.sql.Types.OTHER);
    }

    /**
     * Does nothing by default, so calling it again is harmless unless an implementation changes
     * it.
     */
    default void close() throws Exception {
    }
}
