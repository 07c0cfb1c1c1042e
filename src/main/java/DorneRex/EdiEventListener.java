/*
 * Callback contract for status codes and for numbered data lines with their info bytes.
 */
package DorneRex;

public interface EdiEventListener
{
    public void onStatus(int statusCode);
    public void onData(int lineNo, String line, byte [] lineInfo);
}
