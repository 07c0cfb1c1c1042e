package DorneRex;

/**
 * What the nodes of one parsed script share: the directory relative paths resolve against.
 */
class ParseContext
{
    /**
     * Can be changed, and the nodes of one script share it, so a change shows in all of them.
     */
    String basePath;

    ParseContext(String basePath)
    {
        this.basePath = basePath;
    }
}
