package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

// data holder for a cached page
public final class Page {

	public final ByteUtil content;
	public int width;
	public int height;
	public int depth; // page metrics
	public Resource[] resources;
	public Object[] meta; // stored state
	public String url;
	public String title;
	public String contentType; // as the server sent it, kept with the cached page
	public String etag;
	public Encoder parser; // current encoder
	public int flags;
	public int offset; // first line shown
	public int length; // number of lines
	public int scrollPos; // offset as the recent list keeps it
	public Vector lines; // text as String, image lines as Resource
	public int imageCount;
	public Image[] images;

	/**
	 * content is opened here, so it can be written to without a separate open call.
	 */
	public Page() {

		content = new ByteUtil();
		content.open();

	}

	// read the document once: header, then commands until 'Q' or the end
	public final String build() {

		if (lines != null) {
			return title;
		}
		lines = new Vector();
		Vector found = new Vector();
		try {
			RecordReader reader = new RecordReader(ByteUtil.wrapBytes(content.toBytes()), true);
			reader.readHeader();
			title = reader.title;
			width = reader.pageWidth;
			height = reader.pageHeight;
			depth = reader.maxDepth;
			ReadCommand cmd;
			while (reader.hasMore) {
				cmd = reader.readNext();
				switch (cmd.command) {
				case 'L':
				case 'P':
				case 'T':
				case 'W':
				case 'm':
					lines.addElement(new String(cmd.charBuffer, 0, cmd.length));
					break;
				case 'D': // an int length and the image bytes follow
					byte[] data = new byte[cmd.source.readInt()];
					cmd.source.readFully(data);
					// images restored with the page are not decoded again
					found.addElement(resources != null && cmd.index < resources.length ? resources[cmd.index]
							: new Resource(data));
					break;
				case 'I': // a line showing the last image
					if (!found.isEmpty()) {
						Resource res = (Resource) found.lastElement();
						res.name = new String(cmd.charBuffer, 0, cmd.length);
						lines.addElement(res);
					}
					break;
				}
			}
		} catch (Exception e) {
			// damaged document, keep what was read
		}
		length = lines.size();
		imageCount = found.size();
		resources = new Resource[imageCount];
		found.copyInto(resources);
		images = new Image[imageCount];
		for (int i = 0; i < imageCount; i++) {
			images[i] = resources[i].image;
		}
		return title;
	}
}
