package DorneRex;

import java.io.InputStream;

/**
 * Base class for a configured external stream object
 * 
 **/
public class StreamConfig extends ExternalObject
{
	/** constructor */
	public StreamConfig(boolean useDirective, ObjectDescriptor descriptor)
	{
		super(useDirective, descriptor);
	}
	
	/** constructor */
	public StreamConfig()
	{
		// Empty format is not applied, because the three-argument constructor only sets a
		// non-empty format.
		this("", "", "");
	}

	/**
	 * constructor
	 * 
	 * @param name
	 * @param format
	 * @param path
	 */
	public StreamConfig(String name, String format, String path)
	{
		setName(name);
		if(format.length() > 0)
			setFormat(format);
		setPath(path);
	}
	
	/** wrap as a stream */
	public InputStream toStream()
	{
		return openStream();
	}
}
