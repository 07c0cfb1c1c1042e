/*
 * Loads a feed from a local file by streaming its bytes through a FeedParser bound to the render
 * context. The parser is fed one chunk at a time and is checked for an error code only after the
 * whole file has been read.
 */
package DorneRex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileFeedSource implements FeedSource {

	private String pathSuffix = "";
	private FeedParser parser = null;
	private String basePath = "";

	public FileFeedSource(String path) {
		this.basePath = path;
	}

	@Override
	public void load(RenderContext context, boolean optional) throws ServiceException {
		String path = this.basePath + this.pathSuffix;
		InputStream input = null;

		try {
			byte[] b = new byte[2048];

			int length = 0;

			String fileName = path;
			if (path.startsWith("file://")) {
				fileName = path.substring("file://".length());
			}

			String filepath = FileUtil.resolvePath(context, fileName);

			input = new FileInputStream(filepath);

			parser = new FeedParser(context);

			// Each read of up to 2048 bytes is converted to a string and parsed as it arrives.
			while ((length = input.read(b)) != -1) {
				String tmp = ByteStrings.bytesToStringRange(b, 0, length);
				parser.parse(tmp);
			}

			if (parser.getCode() != null) {
				throw new ServiceException(parser.getCode(), parser.getDetail());
			}

		} catch (IOException fe) {
			// Read failures become a ServiceException with the code rsb:call that names the path.
			// Errors from close are ignored.
			throw new ServiceException(
					"rsb:call",
					"The feed file " + path
							+ " could not be read because of the following error. "
							+ ErrorCodeException.messageOf(fe));
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
			}
		}
	}
}
