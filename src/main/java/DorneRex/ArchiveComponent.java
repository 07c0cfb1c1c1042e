/*
 * Holds the shared state of an archive component (input file or stream, byte counters, busy and
 * abort flags, buffer size) and the helpers its subclasses use to normalise paths and copy an
 * entry's bytes. writeEntry is the main path: it reads from a stream into a file, or into onData
 * for a DataHandler with WriteToProgressEvent set, adding to bytesProcessed and firing progress
 * after each chunk. Events reach the notify target only when it is an ArchiveListener.
 */
package DorneRex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the archive components: the archive input, the busy state, path helpers, and the
 * events sent to an ArchiveListener given as notify target.
 */
public abstract class ArchiveComponent extends EmptyBytes
{
    protected Http3Frame progressTarget = null;
    protected String archiveFile = "";
    protected InputStream archiveStream = null;
    protected boolean closeArchiveStream = false;
    /**
     * bytesProcessed and totalBytes are the pair handed to onProgress; writeEntry adds to
     * bytesProcessed without resetting it.
     */
    protected long bytesProcessed = 0;
    protected long totalBytes = 0;
    // 0 idle; the subclasses set their own working states
    protected int state = 0;
    /**
     * Checked before each read in writeEntry, so setting it ends a copy after the current chunk.
     */
    protected boolean aborted = false;
    protected int bufferSize = 8192;
    protected String charset = "ISO-8859-1";
    protected String encryptionKey = "";
    protected String pathSeparator = File.separator;
    private boolean writeToProgressEvent = false;

    public ArchiveComponent(Object notifyTarget)
    {
        super(notifyTarget);
    }

    public String config(String setting)
    {
        return config(new ConfigProperty(setting));
    }

    protected String config(ConfigProperty prop) throws ComponentException
    {
        return super.config(prop);
    }

    public boolean isBusy()
    {
        return state != 0;
    }

    protected void raiseError(int code, String message) throws ComponentException
    {
        throw new ComponentException(code, message);
    }

    public void setArchiveFile(String input) throws ComponentException
    {
        // The input cannot change while state is nonzero; the error code is 125.
        if (isBusy())
            raiseError(125, "Component is busy.");
        archiveFile = input == null ? "" : input;
    }

    public boolean getWriteToProgressEvent()
    {
        return writeToProgressEvent;
    }

    public void setWriteToProgressEvent(boolean value)
    {
        writeToProgressEvent = value;
    }

    protected String normalizePattern(String pattern)
    {
        return normalizePath(pattern);
    }

    /** Both kinds of separator become pathSeparator. */
    protected String normalizePath(String path)
    {
        if (path == null)
            return "";
        // For example, with pathSeparator '/', a\b/c becomes a/b/c; with '\' it becomes a\b\c.
        return path.replace("/", pathSeparator).replace("\\", pathSeparator);
    }

    /** The last part of a path. */
    protected String extractFileName(String path)
    {
        // The later of the two separators wins, so dir\sub/file.txt gives file.txt; with no
        // separator i is -1 and the whole path comes back.
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(i + 1);
    }

    private ArchiveListener listener()
    {
        // Any other target, or none, makes every fire method below do nothing.
        return notifyTarget instanceof ArchiveListener ? (ArchiveListener) notifyTarget : null;
    }

    protected void fireStartFile(int index, boolean[] skip)
    {
        if (listener() != null)
            listener().onStartFile(index, skip);
    }

    protected void fireEndFile(int index)
    {
        if (listener() != null)
            listener().onEndFile(index);
    }

    protected void fireProgress(int unused)
    {
        if (listener() != null)
            listener().onProgress(bytesProcessed, totalBytes);
    }

    protected void fireData(byte[] data, int length, String file, long position)
    {
        if (listener() != null)
            listener().onData(data, length, file, position);
    }

    /**
     * Copies in to the file at path, or with WriteToProgressEvent hands the bytes to onData;
     * false when there is nowhere to write.
     */
    protected boolean writeEntry(String path, String name, InputStream in, long size, int mode,
        boolean append, Object extra) throws IOException
    {
        // Both the flag and the subclass type are needed; a component that is not a DataHandler
        // writes to the file even with the flag set.
        boolean toEvent = writeToProgressEvent && this instanceof DataHandler;
        if (!toEvent && ByteFormatter.isEmpty(path))
            return false;
        OutputStream out = null;
        if (!toEvent)
        {
            // Missing parent directories are made first so that opening the file does not fail on
            // them.
            File parent = new File(path).getAbsoluteFile().getParentFile();
            if (parent != null)
                parent.mkdirs();
            out = new FileOutputStream(path, append);
        }
        try
        {
            byte[] buffer = new byte[bufferSize];
            int len;
            while (!aborted && (len = in.read(buffer, 0, buffer.length)) > 0)
            {
                if (toEvent)
                    ((DataHandler) this).onData(buffer, 0, len);
                else
                    out.write(buffer, 0, len);
                bytesProcessed += len;
                fireProgress(0);
            }
        }
        finally
        {
            if (out != null)
                out.close();
        }
        return true;
    }

    protected void handleError(Exception ex) throws ComponentException
    {
        // cleanup runs before the error leaves; a ComponentException keeps its own code, while any
        // other exception is wrapped in one.
        cleanup();
        if (ex instanceof ComponentException)
            throw (ComponentException) ex;
        throw new ComponentException(ex);
    }

    protected void cleanup()
    {
    }
}
