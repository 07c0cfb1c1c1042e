/*
 * Holds the properties of one MIME part: five strings that start empty and a data stream that
 * starts null. Each setter stores its value directly, and setDescription goes through
 * setContentDescription.
 */
package DorneRex;

import java.io.InputStream;

/**
 * The properties of one MIME part.
 */
public class MimePart implements Cloneable
{
    protected String name = "";
    private String contentType = "";
    private String description = "";
    private String fileName = "";
    private String disposition = "";
    /**
     * Null until setDataStream is called, unlike the string properties, which start empty.
     */
    private InputStream dataStream = null;

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setDescription(String description)
    {
        setContentDescription(description);
    }

    public void setContentDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setDisposition(String disposition)
    {
        this.disposition = disposition;
    }

    public String getDisposition()
    {
        return disposition;
    }

    public String getName()
    {
        return name;
    }

    public InputStream getDataStream()
    {
        return dataStream;
    }

    public void setDataStream(InputStream dataStream)
    {
        this.dataStream = dataStream;
    }

    /**
     * Object.clone copies the fields, so the copy shares the same InputStream as the original.
     * Because the class implements Cloneable, super.clone does not throw.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
