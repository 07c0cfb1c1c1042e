package DorneRex;

import java.io.InputStream;

/**
 * Rejects rich templates: the constructor always throws the rsb:rich_template error, as do bind,
 * open and load on any instance, while getTemplate returns null and never throws.
 */
class UnsupportedRichTemplate implements ResultTemplate {
    public UnsupportedRichTemplate(String path, String basePath) throws DatabaseException {
        throw new DatabaseException("rsb:rich_template", "Not supported in this edition.");
    }

    @Override
    public TemplateInfo getTemplate() {
        return null;
    }

    @Override
    public void bind(TemplateData data) throws DatabaseException {
        throw new DatabaseException("rsb:rich_template", "Not supported in this edition.");
    }

    public void open() throws DatabaseException {
        throw new DatabaseException("rsb:rich_template", "Not supported in this edition.");
    }

    public void load(InputStream in) throws DatabaseException {
        throw new DatabaseException("rsb:rich_template", "Not supported in this edition.");
    }
}
