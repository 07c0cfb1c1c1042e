package DorneRex;

/**
 * A parameter of a routine: its name and data type.
 */
public class RoutineParam
{
    /**
     * RoutineBodyBuilder reads both directly, writing name and then dataType.
     */
    final String name;
    final String dataType;

    public RoutineParam(String name, String dataType)
    {
        this.name = name;
        this.dataType = dataType;
    }
}
