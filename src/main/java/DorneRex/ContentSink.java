/*
 * Contract for receiving saved content bytes with their content type, and for appending a named
 * header to a header buffer.
 */
package DorneRex;

interface ContentSink {
    void saveBytes(String contentType, byte[] bytes);

    boolean appendHeader(StringBuffer headers, String targetHeaderName);
}
