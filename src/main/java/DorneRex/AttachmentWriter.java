/*
 * An OutputStream that receives an attachment body and sends it to a destination chosen from the
 * MIME headers. The constructor parses the headers, picks a base64 or quoted-printable encoder,
 * and derives and sanitizes a file name. It then opens a destination: a supplied stream, a newly
 * created unique file under the path, or an in-memory buffer. Finally it notifies a
 * ConnectionInfoSink. Writes collect in a 64 KiB buffer. flushBuffer encodes each chunk and writes
 * it to the destination and to an optional copy stream. close flushes, captures any in-memory
 * bytes into bytesResult, and closes both streams.
 */
package DorneRex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class AttachmentWriter extends OutputStream {

    /**
     * Optional second destination; when it is null, only outputStream receives data.
     */
    private OutputStream copyStream = null;

    private OutputStream outputStream = null;

    /**
     * Number of pending bytes in buffer, from 0 to buffer.length; reset to 0 after each flush.
     */
    private int bufferLength = 0;

    private byte[] buffer = new byte[65536];

    private String contentType = "";

    /**
     * Set only when the attachment was written to a newly created file. The constructor uses it to
     * delete that file if notification fails.
     */
    private String savedPath = "";

    private String contentName = "";

    private Base64Encoder base64Encoder = null;

    private QuotedPrintableEncoder quotedPrintableEncoder = null;

    /**
     * Filled only by close, and only when the destination was the in-memory buffer.
     */
    private byte[] bytesResult = new byte[0];

    /**
     * When set, the copyStream receives the encoded bytes instead of the
     * raw buffered bytes.
     */
    private boolean writeRaw = false;

    public AttachmentWriter(String path, String headers, boolean supportQuotedPrintable,
                            OutputStream stream,
                            OutputStream suppliedStream, EventSink eventSink,
                            String topHeaders, int whichHeaders) {
        copyStream = stream;

        Vector headersVector = new Vector();
        HeaderParser.parse(headersVector, headers);

        //
        // iterate over headers to determine appropriate output
        //
        String transferEncoding = HeaderValues.get(headersVector,
                "Content-Transfer-Encoding");
        // Encoding names are matched case-insensitively. Quoted-printable encoding is used only
        // when supportQuotedPrintable is set; any other encoding passes the bytes through
        // unchanged.
        transferEncoding = transferEncoding.toLowerCase();
        if (transferEncoding.equals("base64")) {
            base64Encoder = new Base64Encoder();
        } else if (supportQuotedPrintable &&
                transferEncoding.equals("quoted-printable")) {
            quotedPrintableEncoder = new QuotedPrintableEncoder();
        }
        contentType = HeaderValues.get(headersVector, "Content-Type");

        //
        // parse file name out of header.  We parse both Content-Disposition
        // and Content-Type for any notion of a name.
        //
        boolean noNameFound = false;
        boolean nameChanged = false;
        boolean fileRenamed = false;
        // The name is searched in this order. First, the Content-Disposition filename. Then, when
        // whichHeaders is 2 or -1, the Content-Type filename or name parameter. Then, when
        // whichHeaders is 1 or -1 and topHeaders is non-empty, the top headers'
        // Content-Disposition filename or Content-Type name. Exceptions in the later searches are
        // swallowed.
        String contentFileName = getFileName(HeaderValues.get(headersVector,
                "Content-Disposition"));
        // noNameFound is true while no file name has been found.
        noNameFound = ByteFormatter.isEmpty(contentFileName);
        //
        // without a file name in Content-Disposition, look for one in
        // Content-Type.
        //
        if (noNameFound && (whichHeaders == 2 || whichHeaders == -1))
            try {
                contentFileName = getFileName(HeaderValues.get(headersVector, "Content-Type"));
                if (ByteFormatter.isEmpty(contentFileName))
                    contentFileName = getParam(HeaderValues.
                            get(headersVector, "Content-Type"), "name");
                noNameFound = ByteFormatter.isEmpty(contentFileName);
            } catch (Throwable e) {
            }
        //
        // still no file name: look in the top headers.
        //
        if (noNameFound && !ByteFormatter.isEmpty(topHeaders) && (whichHeaders == 1 || whichHeaders == -1))
            try {
                Vector topHeadersVector = new Vector();
                HeaderParser.parse(topHeadersVector, topHeaders);
                contentFileName = getFileName(HeaderValues.get(topHeadersVector,
                        "Content-Disposition"));
                if (ByteFormatter.isEmpty(contentFileName))
                    contentFileName = getParam(HeaderValues.get(topHeadersVector,
                            "Content-Type"), "name");
                noNameFound = ByteFormatter.isEmpty(contentFileName);
            } catch (Throwable e) {
            }
        // nameChanged is reported only when a name was found. For example, "dir/a?b.edi" sanitizes
        // to "ab.edi", so nameChanged becomes true.
        String sanitizedFileName = sanitizeFileName(contentFileName);
        if (!noNameFound) {
            // see if the file name changed.
            nameChanged = !contentFileName.equals(sanitizedFileName);
        }
        contentFileName = sanitizedFileName;

        // create the path for the attachment, if needed
        if (path.length() > 0) {
            File pathFile = new File(path);
            // The result of mkdirs is ignored; a path that cannot be created shows up as a failure
            // when the file is opened.
            pathFile.mkdirs();
        }

        String targetPath = null;
        int lastPeriod = 0;
        String extension = "";
        String fileType = "";
        // sensible defaults
        if (contentType.toLowerCase().indexOf("x12") > -1)
            extension = ".x12";
        else if (contentType.toLowerCase().indexOf("edifact") > -1)
            extension = ".edifact";
        else if (contentType.toLowerCase().indexOf("xml") > -1)
            extension = ".xml";
        else
            extension = ".edi";

        // determine file name
        if (contentFileName != null && !contentFileName.equals("")) {
            // The name is split at the first period. For example, "report.tar.gz" becomes base
            // "report" and extension ".tar.gz", while "report" gets no extension at all. With no
            // name, a timestamp is used as the base.
            int firstPeriodPosition = contentFileName.indexOf(".");
            if (firstPeriodPosition != -1) {
                String contentFileNameNoExt = contentFileName.substring(0, firstPeriodPosition);
                targetPath = PathUtils.combine(path, contentFileNameNoExt);
                extension = contentFileName.substring(firstPeriodPosition);
            } else {
                // no file extension
                extension = "";
                targetPath = PathUtils.combine(path, contentFileName);
            }
        } else {
            targetPath = PathUtils.combine(path, DateFormatter.formatNow("yyyy-MM-dd-HH-mm-ss-SSS"));
        }

        // remember our resultant file name
        contentName = contentFileName;

        // certificate exchange content is not saved to a file
        if (contentType.toLowerCase().indexOf(
                "application/ediint-cert-exchange+xml") > -1) {
            // Clearing the path, sink and supplied stream forces the in-memory destination and
            // skips notification for certificate-exchange content.
            path = "";
            eventSink = null;
            suppliedStream = null;
            contentName = "";
        }

        //
        // create the output stream for this attachment
        //
        if (suppliedStream != null) {
            outputStream = suppliedStream;
        } else if (!path.equals("")) {
            try {
                // here's where we create the actual file
                savedPath = uniqueFileName(targetPath, extension);
                outputStream = new FileOutputStream(savedPath);
                fileRenamed = !savedPath.equals(targetPath + extension);
            } catch (Exception dbe) {
                throw new ToolkitException(304, ToolkitException.messageOf(dbe));
            }
        } else {
            outputStream = new ByteArrayOutputStream();
        }

        //
        // allow control to notify client of the attachment; if that fails,
        // close the stream and remove the saved file.
        //
        try {
            // If the sink rejects the attachment, the stream is closed and any file created here
            // is deleted before the exception is rethrown. Errors from the close and delete steps
            // are ignored.
            if (eventSink != null && eventSink instanceof ConnectionInfoSink) {
                ((ConnectionInfoSink) eventSink).write(
                        contentName, contentType, noNameFound,
                        nameChanged, fileRenamed);
            }

        } catch (ToolkitException dbe) {
            try {
                outputStream.close();
            } catch (IOException ieEx) {
            }
            try {
                if (!ByteFormatter.isEmpty(savedPath)) {
                    File f = new File(savedPath);
                    if (f.exists())
                        f.delete();
                }
            } catch (Exception e) {
            }
            throw (dbe);
        }
    }

    public void setWriteRaw(boolean writeRaw) {
        // Affects only the chunks flushed after this call.
        this.writeRaw = writeRaw;
    }

    @Override
    public void write(int b) throws IOException {
        // The buffer is flushed only when it is full, so up to 65536 bytes stay pending until the
        // next flush or close.
        if (bufferLength >= buffer.length)
            // flush buffer
            flushBuffer();
        buffer[bufferLength++] = (byte) b;
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        int bytesProcessed = 0;

        // Copies in chunks no larger than the free space in the buffer. For example, 100000 bytes
        // into an empty buffer: 65536 are copied, the full buffer is flushed on the next pass, and
        // 34464 stay buffered.
        while (bytesProcessed < len) {
            if (bufferLength >= buffer.length)
                // flush buffer
                flushBuffer();

            // buffer some data
            int copyLength = Math.min(buffer.length - bufferLength,
                    len - bytesProcessed);
            System.arraycopy(b, off, buffer, bufferLength, copyLength);
            bufferLength += copyLength;
            bytesProcessed += copyLength;
            off += copyLength;
        }
    }

    private void flushBuffer() throws IOException {
        byte[] result = null;
        int resultLength = 0;

        // Each flush encodes only the bytes pending at that moment and passes them to the encoder
        // chosen in the constructor.
        if (base64Encoder != null) {
            result = base64Encoder.encode(buffer, 0, bufferLength);
            resultLength = result.length;
        } else if (quotedPrintableEncoder != null) {
            result = quotedPrintableEncoder.encode(buffer, 0, bufferLength);
            resultLength = result.length;
        } else {
            result = buffer;
            resultLength = bufferLength;
        }

        if (copyStream != null) {
            // writeRaw sends the encoded result to the copy stream; otherwise the copy stream gets
            // the unencoded buffer. The main destination always receives the encoded result.
            if (writeRaw) {
                copyStream.write(result, 0, resultLength);
            } else {
                copyStream.write(buffer, 0, bufferLength);
            }
        }

        outputStream.write(result, 0, resultLength);
        // The count is reset only after both writes succeed, so if a write throws, the pending
        // bytes are kept.
        bufferLength = 0;
    }

    @Override
    public void flush() throws IOException {
        // Calls flushBuffer even when the buffer is empty, which passes a zero-length chunk to the
        // encoder.
        flushBuffer();
        if (copyStream != null) {
            copyStream.flush();
        }
        outputStream.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            // Both streams still get closed if the flush fails.
            flush();
        } finally {
            // The in-memory bytes are captured before outputStream is closed.
            if (outputStream instanceof ByteArrayOutputStream)
                bytesResult = ((ByteArrayOutputStream) outputStream).toByteArray();
            if (copyStream != null) {
                copyStream.close();
            }
            outputStream.close();
        }
    }

    private String getFileName(String headerValue) {
        return getParam(headerValue, "filename");
    }

    private String getParam(String header, String param) {
        // Only the text after the first semicolon is parsed. For example, 'attachment;
        // filename="a.edi"' yields 'filename="a.edi"'. A value with no semicolon is parsed whole.
        int ndx = header.indexOf(";");
        if (ndx > 0)
            header = header.substring(ndx + 1);

        return HeaderParameters.get(HeaderParameters.parse(header), param);
    }

    /**
     * Tries filename+ext first, then filename-duplicate-1+ext, -2 and so on. For example, if
     * "out.edi" exists, the result is "out-duplicate-1.edi". createNewFile claims the name, so the
     * caller opens a file that already exists.
     */
    private String uniqueFileName(String filename, String ext)
            throws IOException {
        // make sure the file doesn't exist
        String newFileName = filename + ext;
        File uniqueFile = new File(newFileName);

        if (!uniqueFile.exists()) {
            if (uniqueFile.createNewFile()) {
                return newFileName;
            }
        }
        for (int i = 1; i <= Integer.MAX_VALUE; i++) {
            newFileName = filename + "-duplicate-" + i + ext;
            uniqueFile = new File(newFileName);
            if (!uniqueFile.exists()) {
                if (uniqueFile.createNewFile()) {
                    break;
                }
            }
        }
        return newFileName;
    }

    private String sanitizeFileName(String name) {
        TextBuffer sb = new TextBuffer();
        sb.append(name);

        //strip any directory part and keep only the file name
        int slashIdx = sb.lastIndexOf('/');
        int backslashIdx = sb.lastIndexOf('\\');
        int idx = 0;

        if (backslashIdx > slashIdx) {
            idx = backslashIdx;
        } else {
            idx = slashIdx;
        }
        if (idx >= 0) {
            sb.deleteBefore(idx + 1);
        }
        // Then removes every ?, <, >, :, *, | and double quote.
        sb.replace("?", "");
        sb.replace("<", "");
        sb.replace(">", "");
        sb.replace(":", "");
        sb.replace("*", "");
        sb.replace("|", "");
        sb.replace("\"", "");

        return sb.getText();
    }
} //-- AttachmentWriter
