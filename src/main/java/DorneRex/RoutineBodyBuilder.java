package DorneRex;

/**
 * Writes a routine's definition as its name with its parameters, such as name(a int, b varchar).
 */
public class RoutineBodyBuilder
{
    private String name;
    /**
     * The array starts empty and setParams turns null into empty, so build never meets a null
     * array.
     */
    private RoutineParam[] params = new RoutineParam[0];

    public void setName(String name)
    {
        this.name = name;
    }

    public void setParams(RoutineParam[] params)
    {
        this.params = params == null ? new RoutineParam[0] : params;
    }

    public String build()
    {
        // The name must be set first; StringBuilder's constructor throws NullPointerException on a
        // null string.
        StringBuilder sb = new StringBuilder(name).append("(");
        for (int i = 0; i < params.length; i++)
            sb.append(i > 0 ? ", " : "").append(params[i].name).append(" ").append(params[i].dataType);
        return sb.append(")").toString();
    }
}
