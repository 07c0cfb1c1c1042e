/*
 * Extends ValueWriter with methods that write values under an integer key or a string name, such
 * as strings, text, flags, name-value pairs, raw bytes and binary content.
 */
package DorneRex;

/**
 * Receives keyed values and binary content.
 */
public interface ValueSink extends ValueWriter {

  public void putString( int key, String value);
  public void putText( int key, String value);
  
  public void putInt( int key);
  public void putKey( int key, String value);
  public void putPair( String name, String value);
  public void putFlag( int key);
  public void putBinary( int keyNumber, long length, int chunkLength, byte[] content);
  public void putBytes( String name, byte[] content);
  
  public void putNamedBinary( String name, String format, String filePath, byte[] contents);
}
