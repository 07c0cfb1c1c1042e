/*
 * Builds the tag error for an rsb:break outside an enum or call.
 */
package DorneRex;

public class BreakException extends TagException
{
   public BreakException( final QueryNode node )
   {
      super( "rsb:break", "rsb:break can only be used within a enum or call", node );
   }
}
