package DorneRex;

/**
 * File paths as the runtime sees them: a '~' path is taken from the home folder.
 */
class FileUtil
{
    /**
     * A '~' anywhere in the name, not only at the start, sends it through resolveHomePath.
     */
    static String resolvePath(RenderContext ctx, String name)
    {
        return name.indexOf('~') >= 0 ? ScriptFiles.resolveHomePath(ctx, name) : name;
    }
}
