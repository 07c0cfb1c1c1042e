/*
 * A MIME part preset as an attachment. The constructor applies only non-empty strings and a
 * non-null stream, and always sets the disposition to "attachment". While a data stream is
 * present, the description follows the file name.
 */
package DorneRex;

import java.io.InputStream;

public class AttachmentPart extends MimePart {

    public AttachmentPart() {
        this("", "", null, "");
    }

    /**
     * Calls length() on all three strings, so they must be non-null. The file name is set before
     * the stream, so the setFileName override does not touch the description yet. When a stream is
     * supplied, setInputStream then replaces any description argument with the file name.
     */
    public AttachmentPart(String description,
                          String fileName,
                          InputStream inputStream,
                          String mimeType) {
        super();

        if (mimeType.length() > 0)
            setContentType(mimeType);
        if (description.length() > 0)
            setDescription(description);
        if (fileName.length() > 0)
            setFileName(fileName);
        if (inputStream != null)
            setInputStream(inputStream);

        setDisposition("attachment");
    }

    @Override
    public String getName() {
        return name;
    }

    public InputStream getInputStream() {
        return getDataStream();
    }

    @Override
    public void setFileName(String newFileName) {
        super.setFileName(newFileName);
        // Only with a stream present does renaming also overwrite the description.
        if (getInputStream() != null)
            super.setDescription(newFileName);
    }

    @Override
    public void setDescription(String newDescription) {
        // This override writes the content description. setFileName and setInputStream instead
        // call the inherited setDescription directly.
        setContentDescription(newDescription);
    }

    public void setInputStream(InputStream inputStream) {
        // The description is set from the current file name before the stream is stored.
        if (inputStream != null)
            super.setDescription(getFileName());
        setDataStream(inputStream);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
