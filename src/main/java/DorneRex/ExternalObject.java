package DorneRex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A named external object read from a file or a URL.
 */
public class ExternalObject
{
    private String name;
    private String format;
    private String path;
    private boolean useDirective;
    private ObjectDescriptor descriptor;

    public ExternalObject()
    {
    }

    public ExternalObject(boolean useDirective, ObjectDescriptor descriptor)
    {
        this.useDirective = useDirective;
        this.descriptor = descriptor;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    /** Opens the path: a URL when it has a scheme such as http://, otherwise a file. */
    public InputStream openStream()
    {
        try
        {
            return path.matches("[A-Za-z][A-Za-z0-9+.-]+://.*") ? new URL(path).openStream() : new FileInputStream(path);
        }
        catch (IOException ex)
        {
            // A malformed URL is an IOException too, so it is reported here with the object's name
            // and path.
            throw new ServiceException("rsb:stream", "The object " + name + " could not be opened from " + path + ": " + ErrorCodeException.messageOf(ex), ex);
        }
    }
}
