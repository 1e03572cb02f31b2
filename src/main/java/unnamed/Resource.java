package unnamed;

import javax.microedition.lcdui.Image;

// one decoded image of a page
public final class Resource {

	public final Image image;
	public String name;

	public Resource(byte[] data) {
		// The image is decoded at once. Bytes that are not a supported image make createImage
		// throw IllegalArgumentException.
		image = Image.createImage(data, 0, data.length);
	}
}
