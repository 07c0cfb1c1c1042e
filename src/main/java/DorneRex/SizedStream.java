/*
 * Declares a byte source that reads into arrays, reports its length and position, and opens an
 * InputStream.
 */
package DorneRex;

import java.io.InputStream;

interface SizedStream
{

    int read(byte[] arg, int off, int len);


    long length();

    long position();

    InputStream openStream();
}
