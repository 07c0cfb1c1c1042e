package DorneRex;

/**
 * Lists the routines of a schema and their parameters; null arguments match all.
 */
public interface RoutineSource
{
    RoutineInfo[] getRoutines(String catalog, String schema) throws Exception;

    RoutineParam[] getRoutineParams(String catalog, String schema, String routine) throws Exception;
}
