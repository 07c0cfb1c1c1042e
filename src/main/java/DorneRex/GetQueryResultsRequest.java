package DorneRex;

class GetQueryResultsRequest implements ServiceRequest<ConnectionProperties[]> {
  /** The class with the JSON parse tree      */
  private final JsonReader jsonReader;
  GetQueryResultsRequest() {
    jsonReader = new JsonReader();
    jsonReader.setBuildTree(true);
  } //end constructor
  @Override
  public String getMethod() {
      return "POST";
  } //end getMethod()
  @Override
  public String getOperation() {
      return "GetQueryResults";
  } //end getOperation
  /**
   * Rewinds first so each call reads the whole tree; with no UpdateCount, affected rows is "0".
   */
  public ConnectionProperties[] fetchResults() throws DatabaseException {
    jsonReader.rewind();
    String updateCount = "0";
    if ( jsonReader.hasPath( "/json/UpdateCount")) {
      jsonReader.select( "/json/UpdateCount");
      updateCount = StringUtil.normalize(jsonReader.getText());
    } //end if has an update count
    ConnectionProperties row = PropertiesFactory.create();
    row.setProperty( "@affectedrows", updateCount);
    return( new ConnectionProperties[] { row});
  } //end fetchResults
  /** {@link JsonReader#feed(char[], int, int)} **/
  @Override
  public void feed( char[] data, int start, int length) throws Exception {
      jsonReader.feed( data, start, length);
  } //end feed(char[], int, int)
  /** {@link JsonReader#finish()} **/
  @Override
  public void finish() throws Exception {
      jsonReader.finish();
  } //end finish
  /** {@link #fetchResults()} **/
  @Override
  public Object call() throws DatabaseException { return fetchResults(); }
} //end class GetQueryResultsRequest
