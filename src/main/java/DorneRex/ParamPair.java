package DorneRex;

/**
 * A name/value pair.
 */
public class ParamPair extends Pair
{
    /**
     * Flag 1 marks this pair as a parameter; the meaning of the flag comes from Pair.
     */
    public ParamPair( Object name, Object val )
    {
       super( name, val );
       setFlags( 1 );
    }
}
