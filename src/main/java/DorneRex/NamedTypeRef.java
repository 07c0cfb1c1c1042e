/*
 * Table item that holds a second name read from the token stream. Executing it does nothing.
 */
package DorneRex;

public class NamedTypeRef extends AbstractTableItem {

    private String name2;

    public NamedTypeRef(TokenStream ts, ExpressionParser parser) throws Exception {
        super(parser);
       
        // The first token is skipped and the text of the next token becomes name2. The rest of the
        // stream is then parsed into this item.
        ts.next();
        name2= ts.next().text;
        ScopeParser.parseInto(this, ts);
        
    }

    private NamedTypeRef(ExpressionParser parser) {
        super(parser);
    }
    
	@Override
	public void execute(ExecutionContext context) throws Exception {
		//No impl
		
	}
	
	public String getName2() {
		return name2;
	}

	@Override
	public Object clone() {
		NamedTypeRef p = new NamedTypeRef(null);
        p.copyFrom(this);
        return p;
	}
	
    @Override
    protected void copyFrom(AbstractTableItem t) {
        super.copyFrom(t);
        // The cast throws a ClassCastException if t is not a NamedTypeRef.
        this.name2=((NamedTypeRef) t).name2;
    }
    
}
