package DorneRex;

/**
 * The values bound to a statement's parameters, in order.
 */
public class ParameterList extends ObjectList<Parameter> {
}
