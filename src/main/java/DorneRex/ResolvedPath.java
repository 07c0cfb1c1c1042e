package DorneRex;

/**
 * A script path split into the folder it runs from and the file.
 */
class ResolvedPath
{
    /**
     * Both fields are package-visible and can be reassigned after construction.
     */
    String root;
    String file;

    ResolvedPath(String root, String file)
    {
        this.root = root;
        this.file = file;
    }
}
