/*
 * Pairs a platform Font, built from face, style and size, with two separate integer style and size
 * values.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontHolder {
	public Font font = null;
	public int fontStyle = 0;
	public int fontSize = 0;

	public FontHolder(int face, int style, int size, int fontStyle, int fontSize) {
		font = Font.getFont(face, style, size);
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
	}

	public FontHolder() {

	}
}
