package DorneRex;

/**
 * Receives the text of a response as it arrives, then its end.
 */
public interface CharacterHandler
{
    /**
     * Each call passes one piece of the text, ch[start, start + length).
     */
    void characters(char[] ch, int start, int length) throws Exception;

    void endDocument() throws Exception;
}
