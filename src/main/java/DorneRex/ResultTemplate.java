package DorneRex;

/**
 * A loaded script or template. Rich templates (workbooks) are the only kind that lacks a path and
 * a run of its own; they are not supported in this edition.
 */
interface ResultTemplate
{
    default TemplateInfo getTemplate()
    {
        return null;
    }

    /**
     * Unless overridden, binding and running fail with rsb:rich_template, and getTemplate and
     * getPath give null.
     */
    default void bind(TemplateData data) throws DatabaseException
    {
        throw new DatabaseException("rsb:rich_template", "Not supported in this edition.");
    }

    default String getPath()
    {
        return null;
    }

    default void run(RenderContext ctx) throws DatabaseException
    {
        throw new DatabaseException("rsb:rich_template", "Not supported in this edition.");
    }
}
