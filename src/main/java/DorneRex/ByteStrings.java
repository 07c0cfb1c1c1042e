package DorneRex;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Handles the conversion functions for bytes <--> Strings
 *
 */
class ByteStrings extends ByteUtils {
  /**
   * Returns a copy of the given array, or an empty byte array if it's null; i.e. when no array is provided.
   * @param original
   * @return A new byte[] of the same values
   */
  public static byte[] copyBytes( byte[] original) {
    return( original == null ? EMPTY_BYTES : copyBytesRange( original, 0, original.length));
  } //end copyBytes
  /**
   * Returns a copy of the given array, starting at the offset and with the given length.
   * @param original
   * @param offset
   * @param length
   * @return A new byte[] of the same values
   * @see copyBytes
   */
  public static byte[] copyRange( byte[] original, int offset, int length) {
    // Out-of-range offset and length are clamped, e.g. length 10 from offset 2 of 5 bytes copies 3
    // bytes.
    if( original == null) return( EMPTY_BYTES);
    else {
      if ( offset<0) offset = 0;
      else if( offset > original.length) offset = original.length;
      if( length<0) length = 0;
      if( offset+length > original.length) length = original.length - offset;
      return( copyBytesRange( original, offset, length));
    }//end if old is a thing
  } //end copyRange
  /**
   * Does the actual copying work
   * @param original
   * @param offset
   * @param length
   * @return
   */
  private static byte[] copyBytesRange( byte[] original, int offset, int length) {
    byte[] result = new byte[ length];
    ArrayUtils.copy( original, offset, result, 0, length);
    return( result);
  } //end copyBytesRange(byte[],int,int)
  /**
     * Given an integer, return the minimum number (between one and four) of least-significant bytes
     * needed to represent that number to the outside world.
     * @param rval The integer we're modifying
     * @return a byte array representation
     */
    static byte[] intToBytes( int rval) {
      //start at 4. Check up to 3 more...
        int length = 4;
        // Loop body is empty; the header shrinks length while the top byte is zero, stopping at 1.
        for( int mask = 0xFF000000; length > 1 && ( rval & mask) == 0; --length, mask >>>= 8) {
        }//next length
        byte[] result = new byte[ length];
        for( int i=0; i < length; i++) {
            result[i] = ( byte) rval;
            rval >>>= 8;
        } //next i
        return( result);
    } //end intToBytes(int)
    /**
     * Convert an integer value to a byte array of the given length.
     * @param rval The integer having the raw data to be stored.
     * @param length The size of the resulting byte array.
     * @return A byte array
     */
    static byte[] intToBytesLength( int rval, int length) {
        length = Math.min( length, 4);
        byte[] result = new byte[ length];
        int i = 0;
        while( i < length) {
            result[ length-i++-1] = ( byte)( rval & 0xFF);
            rval >>= 8;
        } //next i
        return( result);
    } //end intToBytesLength
    /**
     * Splits a string into substrings delimited by any character from a set
     * of provided delimiters.
     * @param value The string to be split.
     * @param delimiters The delimiters that separate the string.
     * @param trimWhitespace Determines whether leading and trailing whitespace is removed.
     * @param keepEmpty Whether empty substrings are kept.
     * @return An array of string values, empty if the original string was empty/null.
     */
    public static String[] split( String value, String delimiters, boolean trimWhitespace, boolean keepEmpty) {
      if( value == null || value.length() == 0) return new String[0];
      char[] charBuffer = value.toCharArray();
      // A null delimiters string throws here; any single character in it splits.
      char[] charDelimiters = delimiters.toCharArray();
      Vector result = new Vector();
      int start = 0;
      for( int i=0; i<charBuffer.length; i++) {
        for( int j=0; j<charDelimiters.length; j++) {
          if( charBuffer[i] == charDelimiters[j]) {
            int subStart = start;
            int subEnd = i;
            // Trim leading and trailing whitespace.
            if( trimWhitespace) {
              while( subStart < subEnd && Character.isWhitespace( charBuffer[subStart])) { ++subStart; }
              while( subStart < subEnd && Character.isWhitespace( charBuffer[subEnd-1])) { --subEnd; }
            } // end if whitespace trimmable
            // With keepEmpty false, "a,,b" gives two items; with true, three including "".
            if( subStart != subEnd || keepEmpty) {
              result.add( value.substring( subStart, subEnd));
            } //end if non-null string
            start = i+1;
            break;
          } //end if char matches delimiter
        } //end for j in delimiters
      } //next i
      // A trailing delimiter adds no empty final item even with keepEmpty, since start equals the
      // length.
      if( start < value.length()) {
        String finalValue = value.substring( start);
        if( trimWhitespace) finalValue = finalValue.trim();
        if( finalValue.length() > 0 || keepEmpty) result.add( finalValue);
      } // end if remaining data.
      return( (String[])result.toArray( new String[0]));
    } //end split(String, String, boolean, boolean)
    /**
     * Returns the String representation of a byte array
     * @param bval The byte array being converted
     * @return A String in the system default encoding.
     */
    static String bytesToString( byte[] bval) {
      return( new String( bval));
    } //end bytesToString(byte[])
    /**
     * Returns the String representation of the specified sub-portion of a byte array
     * @param bval The byte array being converted
     * @param offset The sub-array's start
     * @param length The number of bytes to convert
     * @return A String in the system default encoding.
     */
    static String bytesToStringRange( byte[] bval, int offset, int length) {
      return( new String( bval, offset, length));
    }//end bytesToStringRange(byte[], int, int)
    /**
     * Returns the UTF8 representation of the given byte array as a String.
     */
    static String bytesToUtf8( byte[] bval) {
      // Skip trailing null terminator.
      if( bval != null && bval.length > 0 && bval[ bval.length-1] == 0) {
        return( bytesToUtf8Range( bval, 0, bval.length-1));
      } else {
        return( bytesToUtf8Range( bval, 0, bval.length));
      }//end if
    } //end bytesToUtf8
    /**
     * Returns the UTF8 representation of the specified sub-portion of a byte array as a String. If
     * the specified encoding isn't available, the system default is used.
     * @param bval The byte array being converted
     * @param offset The sub-array's start
     * @param length The number of bytes to convert
     * @return The UTF-8 String
     */
    static String bytesToUtf8Range( byte[] bval, int offset, int length) {
      String result = null;
      try {
        result = new String( bval, offset, length, "UTF8");
      } catch( UnsupportedEncodingException err) {
        result = new String( bval, offset, length);
      }//end try/catch
      return result;
    }//end bytesToUtf8Range(byte[], int, int)
    /**
     * Converts a String into the default encoding.
     * @param sval The String being converted to bytes
     * @return A new byte array
     */
    static byte[] stringToBytes( String sval) {
      return( sval.getBytes());
    } //end stringToBytes(String)
    /**
     * Converts a String into UTF8 encoding.
     * @param sval The String being converted to bytes
     * @return A new byte array
     */
    static byte[] stringToUtf8Bytes( String sval) {
      byte[] result = null;
      try {
        result = sval.getBytes("UTF8");
      } catch( UnsupportedEncodingException err) {
        result = sval.getBytes();
      }//end try/catch
      return result;
    } //end stringToUtf8Bytes(String)
    /**
     * Convert a hex string to long number.
     * @param text
     * @return The numeric value represented by the string
     */
    static long hexToLong(String text) {
      return Long.parseUnsignedLong(text, 16);
    }//end hexToLong
    public static char charAtBuffer(StringBuffer str, int index) {
        return str.charAt( index);
    } // end charAtBuffer
    public static String substringBuffer( StringBuffer buffer, int start, int length) {
      // The third argument is a length, not an end index.
      return buffer.substring( start, start + length);
    } //end substringBuffer
    public static String substringBufferFrom( StringBuffer buffer, int start) {
      return buffer.substring( start);
    } //end substringBufferFrom
    public static String substringFrom( String buffer, int start) {
      return buffer.substring( start);
    } //end substringFrom
    public static String substringRange( String buffer, int start, int length) {
      // As in substringBuffer, the third argument is a length.
      return buffer.substring( start, start + length);
    } //end substringRange(String, int, int)
    public static long parseLong( String longString) {
        return parseLongRadix( longString, 10);
    } //end parseLong
    public static long parseLongRadix( String longString, int base) {
        return Long.parseLong( longString, base);
    } //end parseLongRadix
} //end class ByteStrings
