/*
 * A function call as a select item: a name, an optional alias, the argument list and an optional
 * modifier string. The constructors that take modifiers delegate to the alias or no-alias
 * constructor, which sets the final argument list, and only then store the modifiers.
 */
package DorneRex;

/**
 * A function call, such as COUNT(*) or NativeQuery('...').
 */
public class FunctionExpression extends SelectItem {
    private final ObjectList<Expression> arguments;
    /** What stands before the arguments, such as DISTINCT in COUNT(DISTINCT x); null when nothing. */
    private String modifiers;

    public FunctionExpression(String name, String alias, ObjectList<Expression> arguments, String modifiers) {
        this(name, alias, arguments);
        this.modifiers = modifiers;
    }

    public FunctionExpression(String name, ObjectList<Expression> arguments, String modifiers) {
        this(name, arguments);
        this.modifiers = modifiers;
    }

    public String getModifiers() {
        return modifiers;
    }

    public FunctionExpression(String name, String alias, ObjectList<Expression> arguments) {
        super(name, alias, true);
        this.arguments = arguments;
    }

    public FunctionExpression(String name, ObjectList<Expression> arguments) {
        super(name, null, false);
        this.arguments = arguments;
    }

    public ObjectList<Expression> getArguments() {
        return arguments;
    }

    @Override
    public Object clone() {
        // The copy is built with the no-alias constructor, a cloned argument list and the same
        // modifiers, and then copyFrom(this) is run on it.
        FunctionExpression copy = new FunctionExpression(name, arguments.clone(), modifiers);
        copy.copyFrom(this);
        return copy;
    }
}
