/*
 * Callback interface for warnings, status messages, numbered events, debug and trace output, and
 * flush and close notices.
 */
package DorneRex;

public interface ParseListener {

  public void onWarning( String warning);
  public void onInfo( String status);
  public void onEvent( int num, String status);
  public void onDebug( String status);
  public void onTrace( String status);
  public void onFlush();
  public void onClose();
}
