package DorneRex;

import java.util.LinkedHashMap;

/**
 * Named input values for an operation, in the order they were put.
 */
class ValueMap extends LinkedHashMap<String, Object>
{
}
