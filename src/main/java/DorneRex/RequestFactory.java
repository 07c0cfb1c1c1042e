package DorneRex;

/** Makes the request that runs a statement on the connection. */
class RequestFactory
{
    public Request create(ServiceContext connection, SqlStatement statement)
    {
        // Each executeQuery runs a new StatementExecution of the same statement.
        return parameters -> connection.execute(new StatementExecution(statement), parameters);
    }

    /** A statement whose executeQuery runs it through the handler chain. */
    interface Request
    {
        ColumnRequest executeQuery(ParameterList parameters) throws Exception;
    }
}
