/*
 * Holds a scope name, an optional alias, and primary and secondary expression lists. The
 * two-argument constructor leaves alias and secondary args null, and the getters return the lists
 * themselves.
 */
package DorneRex;

public class ScopedArgs implements CopyableNode
{
    final private ObjectList<Expression> secondaryArgs;
    final private ObjectList<Expression> primaryArgs;
    private final String scopeName;

    private final String alias;

    public ScopedArgs(String scopeName, ObjectList<Expression> primaryArgs)
    {
        this(scopeName, null, primaryArgs, null);
    }

    public ScopedArgs(String scopeName, String alias,
                      ObjectList<Expression> primaryArgs, ObjectList<Expression> secondaryArgs)
    {
        this.scopeName = scopeName;
        this.alias = alias;
        this.primaryArgs = primaryArgs;
        this.secondaryArgs = secondaryArgs;
    }


    public ObjectList<Expression> getSecondaryArgs()
    {
        return this.secondaryArgs;
    }

    public ObjectList<Expression> getPrimaryArgs()
    {
        return this.primaryArgs;
    }

    public String getAlias() {return this.alias;}

    public String getScopeName()
    {
        return this.scopeName;
    }

    @Override
    public Object clone()
    {
        // Each non-null list is copied through its own clone and null lists stay null; the scope
        // name and alias strings are shared with the copy.
        return new ScopedArgs(scopeName, alias, primaryArgs == null ? null : (ObjectList<Expression>) primaryArgs.clone(), secondaryArgs == null ? null : (ObjectList<Expression>) secondaryArgs.clone());
    }
}
