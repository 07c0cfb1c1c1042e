package DorneRex;

/**
 * An expression that is true or false, such as a comparison.
 */
public abstract class Condition extends Expression {
}
