package DorneRex;

/**
 * rsb:info: describes the script (any attributes, such as title and desc) and declares its inputs
 * as child elements input name="..." [default="..."] [required="true"]. When it runs, a missing
 * input of _input gets its default, and a missing required one is an error.
 */
class InfoTag extends BlockTag
{
    static final KeywordSet KEYWORD = new KeywordSet("info", "rsb:info", "api:info", "arc:info");

    InfoTag(QueryNode node) throws TagException
    {
        super(node, KEYWORD, null);
    }

    @Override
    protected void run(RenderContext ctx) throws DatabaseException
    {
        // The item whose values the declared inputs are checked against and filled in.
        ScriptItem input = ctx.findItem("_input");
        for (Object o : node.getChildren())
        {
            QueryNode child = (QueryNode) o;
            // Only child elements named input declare inputs. Other children describe the script
            // and are skipped.
            if (!child.getLocalName().equals("input"))
                continue;
            String inputName = null, def = null;
            boolean required = false;
            for (Object a : child.attributes)
            {
                TagAttribute ta = (TagAttribute) a;
                // When an attribute repeats, the last one wins. required counts only for the text
                // true, in any case.
                if (ta.getName().equals("name"))
                    inputName = ta.getValue();
                else if (ta.getName().equals("default"))
                    def = ta.getValue();
                else if (ta.getName().equals("required"))
                    required = ta.getValue().equalsIgnoreCase("true");
            }
            // An input with no name is skipped. A value already given, even an empty one, is kept:
            // its default is not applied and the required check does not fail.
            if (inputName == null || input.getValue(inputName) != null)
                continue;
            // A default wins over required, so a required input that has a default never errors.
            if (def != null)
                input.setValue(inputName, def);
            else if (required)
                throw new TagException(name, "The input " + inputName + " is required.", node);
        }
    }
}
