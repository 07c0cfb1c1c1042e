package DorneRex;

/**
 * JsonWriter under the name the service document writer uses for escaping.
 */
public class JsonEscaper extends JsonWriter
{
}
