/*
 * Parses an include tag's attributes when built and, when processed, resolves the named file to a
 * template and runs it in the caller's scope. The constructor records the file template, the
 * language and the resolvelocal switch; with resolvelocal it resolves the file at once and stores
 * the path on the parent node. At run time process brackets the work with scope push and pop.
 * include evaluates the file name, guards call-stack depth and runs the template. resolveInclude
 * turns a name into a template, trying compiled and source forms and falling back to a
 * placeholder.
 */
package DorneRex;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The include tag, which runs another script file in the current scope.
 */
public class IncludeTag implements Statement
{
    final static KeywordSet INCLUDE_TAG_NAMES = new KeywordSet( "include", "rsb:include", "api:include", "arc:include" );

    private String tagName = null;
    private QueryNode context;
    private StringTemplate includeFile;

    /**
     * This cache is shared by two methods. getContent stores raw text under the resolved path, and
     * resolveInclude stores templates under the name as given, so repeat calls return the first
     * result.
     */
    private Hashtable includeCache = new Hashtable();
    private String languageName = null;
    private String baseDir = null;

    /**
     * Creates an include tag from its parsed node.
     */
    public IncludeTag( QueryNode node ) throws TagException
    {
        this.context = node;
        this.tagName = INCLUDE_TAG_NAMES.nameOf( node );

        this.baseDir = context.context.basePath;

        boolean resolveLocal = false;
        // For the attributes that we know about.
        Enumeration attributes = context.attributes.elements();
        while( attributes.hasMoreElements() )
        {
            TagAttribute attribute = (TagAttribute) attributes.nextElement();
            String key = attribute.getName();
            String value = attribute.getValue();

            // The file/document check is case-insensitive and prefix-based. The resolvelocal and
            // language checks are prefix matches on the name as written, so their case must match.
            // A second file attribute replaces the first, and any other name throws.
            if( key.toLowerCase().startsWith( "file" ) ||
                key.toLowerCase().startsWith( "document" ) )
            {
                includeFile = new StringTemplate( value, context );
            }
            else if( key.startsWith( "resolvelocal" ) )
            {
                // Only the value true, in any letter case, turns local resolution on.
                if( value.toLowerCase().equals( "true" ) )
                {
                    resolveLocal = true;
                }
            }
            else if( key.startsWith( "language" ) )
            {
                this.languageName = value;
            }
            else
            {
                throw new TagException( getTagName(), "Unknown attribute " + key + ".", context );
            }
        }
        
        // An include with a language must name a file; a missing or empty file attribute is
        // rejected here, at parse time.
        if ( languageName != null && (this.includeFile == null || includeFile.toString().equals( "" )) )
        {
            throw new TagException( getTagName(), "The file to be included must be specified when language is set.", context );
        }

        // With resolvelocal, the file is resolved at parse time with no scope and baseDir as root,
        // and its path becomes the parent node's includePath. This is skipped when a language is
        // set.
        if ( resolveLocal && languageName == null && this.includeFile != null )
        {
            ResultTemplate resolved = resolveInclude( null, includeFile.toString(), true );
            if ( resolved != null )
            {
                context.getParent().includePath = resolved.getPath();
            }
        }
    }

    /**
     * Runs the include in the given scope.
     */
    @Override
    public void process( RenderContext scope ) throws DatabaseException
    {
        // An include with a language renders nothing at run time.
        if ( languageName != null )
        {
            return;
        }

        scope.setFlags( context.flags );
        // The push and the pop in finally bracket the include, so the scope stack stays balanced
        // when it fails; errors are reported to the scope and then rethrown.
        scope.push( this );

        try
        {
            include( this, scope );
        }
        catch( DatabaseException ex )
        {
            // The error is reported in scope and still rethrown; pop runs either way.
            scope.reportError( this, ex );
            throw ex;
        }
        finally
        {
            scope.pop( this );
        }
    }

    /**
     * Include a file.
     *
     * @param includeTag The current IncludeTag.
     * @param scope      The context in which this include step is being invoked.
     */
    public static void include( IncludeTag includeTag, RenderContext scope ) throws DatabaseException
    {
        // If the scripting language is specified in the include, or no file is given, don't process.
        if ( includeTag.languageName != null || includeTag.includeFile == null )
        {
            return;
        }

        // The file name is a template evaluated in the current scope, so it can differ per run;
        // resolveInclude caches each distinct result.
        ResultTemplate resolved = includeTag.resolveInclude( scope, includeTag.includeFile.evaluate( scope ), false );
        if ( resolved != null )
        {
            // More than 200 entries on the call stack is treated as circular inclusion, so a file
            // that includes itself fails once the stack passes 200.
            if ( scope.state.callStack.size() > 200 )
            {
                throw new TagException( includeTag.getTagName(), "Unable to include file because scripts circular references.", includeTag.context );
            }
  
            // Push the included file onto the stack.
            scope.state.callStack.push( resolved.getPath() );
            try
            {
                resolved.run( scope );
            }
            finally
            {
                // The pop sits in finally so a failing script leaves the call stack as it was.
                scope.state.callStack.pop();
            }
        }
    }

    /**
     * Gives the name of the scripting language.
     */
    public String getLanguage()
    {
        return languageName;
    }

    /**
     * Gets the raw content of the file.
     */
    public String getContent() throws TagException
    {
        // This resolves with no scope, relative to the base directory taken from the parsed node,
        // and caches the text under that resolved path.
        String resolvedFileName = ScriptFiles.resolvePath( null,
                                         baseDir,
                                         includeFile.toString() );
        if ( includeCache.containsKey( resolvedFileName ) )
        {
            return (String) includeCache.get( resolvedFileName );
        }
        String content = null;
        try
        {
            content = ScriptFiles.readText( (Connection2) null, resolvedFileName );
        }
        catch( DatabaseException ex )
        {
            // A read failure becomes a TagException carrying the underlying message.
            throw new TagException( getTagName(), "Unable to read the file specified in include." + ErrorCodeException.messageOf( ex ), context );
        }

        includeCache.put( resolvedFileName, content );
        return content;
    }

    /**
     * Resolve the file name into a template.
     *
     * @param scope               The context in which we are running.
     * @param includeFileName     The file name.
     * @param baseDirAsRoot       Whether the base directory is used as the root path.
     */
    private ResultTemplate resolveInclude( RenderContext scope, String includeFileName, boolean baseDirAsRoot ) throws TagException
    {
        try
        {
            String fileNameWithPath = includeFileName;

            // The cache key is the name before any rewriting below, so the same text always maps
            // to the same template for this tag.
            String cacheKey = includeFileName;
            if ( includeCache.containsKey( cacheKey ) )
            {
                return (ResultTemplate) includeCache.get( cacheKey );
            }

            if ( includeFileName == null || includeFileName.equals( "" ) )
            {
                return null;
            }

            if ( includeFileName.startsWith( "compiled://" ) )
            {
                includeFileName = includeFileName.substring( "compiled://".length() );
            }

            // If this file is using the "~" syntax, perform the path resolution.
            if ( includeFileName.indexOf( '~' ) != -1 )
            {
                // Names containing ~ go through home-path resolution and also replace
                // fileNameWithPath; other names are resolved against baseDir, leaving
                // fileNameWithPath as given.
                includeFileName = ScriptFiles.resolveHomePath( scope,
                                                 includeFileName );
                fileNameWithPath = includeFileName;
            }
            else if ( baseDir != null )
            {
                includeFileName = ScriptFiles.resolvePath( scope,
                                                     baseDir,
                                                     includeFileName );
            }

            String resolvedFileName = includeFileName;
            // The root defaults to the file's directory. With a scope, resolveLocation supplies
            // both root and file, and baseDirAsRoot then overrides the root with baseDir.
            String rootPath = ScriptFiles.getDirectory( includeFileName );

            if ( scope != null )
            {
                ResolvedPath pathInfo = ScriptFiles.resolveLocation( scope,
                                                              includeFileName );

                rootPath = pathInfo.root;
                resolvedFileName = pathInfo.file;
            }

            if ( baseDirAsRoot )
            {
                rootPath = baseDir;
            }

            ResultTemplate source = null;

            // The compiled form is tried first only when feature flag 1 is on, then the source
            // template, then the compiled form again. The compiled form is therefore always tried
            // but only preferred under the flag.
            if ( FeatureFlags.isEnabled( 1 ) )
            {
                source = ScriptFiles.loadCompiled( scope, resolvedFileName, rootPath );
            }

            if ( source == null )
            {
                source = ScriptFiles.loadTemplate( scope,
                                                        includeFileName,
                                                        this.baseDir,
                                                        fileNameWithPath );
            }

            if ( source == null )
            {
                source = ScriptFiles.loadCompiled( scope, resolvedFileName, rootPath );
            }

            // When nothing loads, a compiled MissingTemplate stands in, so callers get a template
            // rather than null.
            if ( source == null )
            {
                MissingTemplate missingSource = new MissingTemplate( resolvedFileName, rootPath );
                missingSource.compile();
                source = missingSource;
            }

            // The placeholder's root node is attached under this tag's node; since the result is
            // cached below, this happens once per name.
            if ( source instanceof MissingTemplate && context != null )
            {
                // Under the context of the current file append the missing file.
                QueryNode missingFile = ((MissingTemplate) source).rootNode;
                context.appendChild( missingFile );
                missingFile.setParent( context );
            }
             
            includeCache.put( cacheKey, source );

            return source;
        }
        catch( Exception ex )
        {
            // Any failure, including one from the loaders, becomes a TagException naming the file
            // and the underlying message.
            throw new TagException( getTagName(), "Could not include file " + includeFileName + ". " + ErrorCodeException.messageOf( ex ), context );
        }
    }

    /**
     * Returns the name of the tag.
     */
    public String getTagName()
    {
        return tagName;
    }
}
