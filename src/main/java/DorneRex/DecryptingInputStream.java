/*
 * Decrypts an underlying stream on the fly, reading the source in blocks of up to 8192 bytes. Each
 * block goes through a CBC/PKCS7 cipher with IncludeIV set, and read hands out the plaintext.
 * Output left over from one block stays in output/outputPos and is drained before the next block
 * is read. The finished flag is set once the source stops returning bytes; it is passed to the
 * cipher with the final block and ends reading once output is empty.
 */
package DorneRex;

import java.io.IOException;
import java.io.InputStream;

class DecryptingInputStream extends BaseInputStream
{
    protected  CipherEngine cipher;
    private InputStream source;
    private byte[] buffer;
    private int bufferLength;
    private byte[] output;
    private int outputPos;
    private boolean finished;
            
    public DecryptingInputStream( InputStream iStream, byte[] key ) 
    {
      super();
      
      source = iStream;
      
      cipher = new CipherEngine();
      cipher.setMode( "CBC" );
      cipher.setPadding( "PKCS7" );
      cipher.setKey( key );
      cipher.setOptions( "IncludeIV=true" );
      
      buffer = new byte[ 8192 ];
    }
    
    private void fillBuffer() throws IOException
    {
        bufferLength = 0;
        // This loops because one source read may return fewer bytes than asked; a return of 0 or
        // -1 is treated as end of input.
        while( bufferLength < buffer.length )
        {
            int count = source.read( buffer, bufferLength, buffer.length - bufferLength );
            if( count > 0 )
            {
                bufferLength += count;
            }
            else
            {
                finished = true;
                break;
            }
        }
    }
    
    private void decryptBuffer()
    {
        // A short final block is copied to an exact-length array so the cipher never sees stale
        // bytes left from the previous fill.
        if( bufferLength < buffer.length )
        {
            byte[] partBuffer = new byte[ bufferLength ];
            System.arraycopy( buffer, 0, partBuffer, 0, bufferLength );
            output = cipher.decrypt( partBuffer, finished );
        }
        else
        {
            output = cipher.decrypt( buffer, finished );
        }
        
        outputPos = 0;
    }
    
    @Override
    public int read( byte[] dst, int off, int len ) throws IOException
    {
        if( len == 0 )
            return 0;
        else if( finished && outputPos == output.length )
            return -1;
        
        int t = 0;
        
        // Leftover plaintext from an earlier call is served first.
        if( output != null && outputPos < output.length )
        {
            t = Math.min( output.length - outputPos, len - t );
            System.arraycopy( output, outputPos, dst, off, t );
            outputPos += t;
        }
        
        // The loop only runs once leftover output is used up, so replacing output here loses
        // nothing.
        while( t < len && !finished )
        {
            fillBuffer();
            decryptBuffer();
            // Only len - t bytes fit, and the rest stays in output after outputPos. For example,
            // if a block decrypts to 8000 bytes and 100 are wanted, 7900 wait for later calls.
            int chunkSize = Math.min( output.length, len - t );
            System.arraycopy( output, 0, dst, off + t, chunkSize );
            outputPos = chunkSize;
            t += chunkSize;
        }
        
        // A last chunk that decrypts to nothing ends the data here.
        return t == 0 && finished ? -1 : t;
    }
    
    @Override
    public int read() throws IOException
    {
        byte[] partBuffer  = new byte[ 1 ];
        if( read( partBuffer ) == -1 )
            return -1;
        else
            return partBuffer[ 0 ] & 0xff;
    }
}
