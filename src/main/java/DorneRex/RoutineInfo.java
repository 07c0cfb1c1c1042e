package DorneRex;

/**
 * A stored routine: its name, the data type it returns and its comment.
 */
public class RoutineInfo
{
    /**
     * All three values are fixed at construction; dataType is the type the routine returns.
     */
    private final String name;
    private final String dataType;
    private final String comment;

    public RoutineInfo(String name, String dataType, String comment)
    {
        this.name = name;
        this.dataType = dataType;
        this.comment = comment;
    }

    public String getName()
    {
        return name;
    }

    public String getDataType()
    {
        return dataType;
    }

    public String getComment()
    {
        return comment;
    }
}
