package DorneRex;

import java.io.InputStream;

/**
 * Base of the project's filtering input streams.
 */
public abstract class BaseInputStream extends InputStream
{
}
