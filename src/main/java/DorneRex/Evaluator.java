/*
 * Holds one formatter step and its argument templates, and evaluates the arguments against the
 * render context each time they are used. apply runs the named formatter on a piped value, or
 * returns the value untouched when the step has no name. call runs a function directly: concat and
 * coalesce use all of their arguments, and any other name is run as a formatter on the first
 * argument, with the rest as its parameters. Both paths end in format, which rejects unknown names
 * with a TagException that quotes the source text.
 */
package DorneRex;

import java.util.Vector;

/**
 * One step of a formatter pipe, such as "toupper" or "def('x')", with its arguments (templates).
 * Formatters: toupper, tolower, trim, length, def, replace, substring, equals, contains, concat.
 * Functions called directly, "[f(a, b)]", are concat, coalesce, and any formatter applied to its
 * first argument.
 */
class Evaluator
{
    private final String name;
    private final Vector args;
    private final String source;
    private final QueryNode node;

    Evaluator(String name, Vector args, String source, QueryNode node)
    {
        this.name = name;
        this.args = args;
        this.source = source;
        this.node = node;
    }

    /** The step that keeps the value as it is. */
    Evaluator(QueryNode node, String source)
    {
        // A null name makes apply return its input unchanged.
        this(null, new Vector(), source, node);
    }

    private String[] evaluateArgs(RenderContext ctx) throws DatabaseException
    {
        // Arguments are evaluated afresh, in order, on every call, so each one reflects the
        // context at that moment.
        String[] values = new String[args.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = ((StringTemplate) args.get(i)).evaluate(ctx);
        return values;
    }

    /** Calls the function with this step's arguments. */
    String call(String function, RenderContext ctx) throws DatabaseException
    {
        String[] a = evaluateArgs(ctx);
        String f = function.toLowerCase();
        if (f.equals("concat") || f.equals("coalesce"))
        {
            StringBuilder sb = new StringBuilder();
            for (String v : a)
            {
                // coalesce returns the first argument that StringUtil.isEmpty rejects; for example
                // ("", null, "b") gives "b", and when no argument qualifies the result is null.
                if (f.equals("coalesce") && !StringUtil.isEmpty(v))
                    return v;
                // concat skips null arguments, so ("a", null, "c") gives "ac".
                if (v != null)
                    sb.append(v);
            }
            return f.equals("coalesce") ? null : sb.toString();
        }
        // Splits off the first argument as the value: for f(x, y, z) the value is x and rest is
        // {y, z}; with no arguments the value is null and rest is empty, and Math.max and Math.min
        // keep the copy in bounds.
        String[] rest = new String[Math.max(0, a.length - 1)];
        System.arraycopy(a, Math.min(1, a.length), rest, 0, rest.length);
        return format(function, a.length == 0 ? null : a[0], rest);
    }

    /** Applies this step to the value. */
    String apply(String value, RenderContext ctx) throws DatabaseException
    {
        return name == null ? value : format(name, value, evaluateArgs(ctx));
    }

    private String format(String formatter, String value, String[] a) throws DatabaseException
    {
        // This switch handles the formatters that must also work on a null value; every other name
        // falls through to the null check.
        switch (formatter.toLowerCase())
        {
            case "def":
            case "default":
                return StringUtil.isEmpty(value) ? arg(a, 0) : value;
            case "length":
                return String.valueOf(value == null ? 0 : value.length());
            case "equals":
                return String.valueOf(value != null && value.equals(arg(a, 0)));
            case "contains":
                return String.valueOf(value != null && value.contains(arg(a, 0)));
            default:
                break;
        }
        // A null value passes through each remaining formatter as null before any argument is
        // checked.
        if (value == null)
            return null;
        switch (formatter.toLowerCase())
        {
            case "toupper":
                return value.toUpperCase();
            case "tolower":
                return value.toLowerCase();
            case "trim":
                return value.trim();
            case "replace":
                // Without a second argument the replacement is "", which deletes every occurrence
                // of the first argument.
                return value.replace(arg(a, 0), a.length > 1 ? a[1] : "");
            case "concat":
                return value + String.join("", a);
            case "substring":
                // start is clamped to the value's length and end to start plus the count; "abcdef"
                // with (2, 3) gives "cde", and with (4, 10) gives "ef".
                int start = Math.min(value.length(), StringUtil.toInt(arg(a, 0), 0));
                int end = a.length > 1 ? Math.min(value.length(), start + StringUtil.toInt(a[1], 0)) : value.length();
                return value.substring(start, end);
            default:
                throw new TagException("rsb:format", "Unknown formatter " + formatter + ". Evaluating " + source, node);
        }
    }

    private String arg(String[] a, int i) throws TagException
    {
        // A missing or null argument is an error rather than an empty default; for example, def
        // with no argument throws here.
        if (i >= a.length || a[i] == null)
            throw new TagException("rsb:format", "Formatter " + name + " needs a parameter. Evaluating " + source, node);
        return a[i];
    }
}
