package DorneRex;

/**
 * Takes the token of the next page of rows, which the next call of the operation gets as rows@next.
 */
public interface PageProvider
{
    /**
     * Takes the token as given; deciding what an empty one means is left to the implementation.
     */
    void setNextToken(String token);
}
