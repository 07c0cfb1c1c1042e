package DorneRex;

/**
 * Wraps a result and returns null in place of NaN or infinite doubles and floats.
 */
class NaNFilteringResult implements ColumnRequest {
  /** The class we are delegating to **/
  private ColumnRequest delegate;
  /** Essential setup **/
  public NaNFilteringResult( ColumnRequest delegate) {
    this.delegate = delegate;
  } //end constructor
  /** Pass through functions to the wrapped result **/
  @Override
  public boolean moveNext() throws Exception { return( delegate.moveNext()); }
  @Override
  public boolean isClosed() throws Exception { return( delegate.isClosed()); }
  @Override
  public boolean isNull( int index) throws Exception { return( delegate.isNull( index)); }
  @Override
  public void close() throws Exception { delegate.close(); }
  @Override
  public ColumnInfo[] getColumns() throws Exception { return( delegate.getColumns()); }
  @Override
  public Object getObject( int index) throws Exception { return( sanitize( delegate.getObject( index))); }
  @Override
  public Object getObjectAt( int column, int sqlType) throws Exception { return( sanitize( delegate.getObjectAt( column, sqlType))); }
  @Override
  public int getRowIndex() { return( delegate.getRowIndex()); }
  @Override
  public int getRowCount() throws Exception { return( delegate.getRowCount()); }
  @Override
  public void setProgressListener( ProgressListener listener) { delegate.setProgressListener( listener); }
  /** Returns null for NaN or infinite doubles and floats, otherwise the item itself **/
  private Object sanitize( Object item) {
    if (item instanceof Double) {
      Double doubleValue = (Double) item;
      if ( Double.isInfinite( doubleValue) || Double.isNaN( doubleValue)) {
        item = null;
      }
    //nullifies floats that are NaN or Infinite
    } else if ( ( item instanceof Float) && ( ( ( Float) item).isInfinite() || ( ( Float) item).isNaN())) {
      item = null;
    }//end if a Number that is also NaN or Infinity
    return( item);
  } //end sanitize
} //end class NaNFilteringResult
