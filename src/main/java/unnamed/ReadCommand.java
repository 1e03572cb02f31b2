/*
 * Holds the fields of one decoded command. reset returns every field but charBuffer to zero, false
 * or null, so a reused instance carries no value into the next command. charBuffer keeps its 1536
 * chars across resets.
 */
package unnamed;

import java.io.DataInputStream;

// one command of a document, filled by RecordReader.readNext
public final class ReadCommand {

	public char command;
	public DataInputStream source;
	public byte[] magic;
	public short index;
	public int length;
	public int posX;
	public int posY;
	public int extent;
	public boolean marked;
	public short shortParam;
	public boolean pending;
	public String keyName;
	public String valueName;
	public boolean boolFlag;
	public short shortValue;
	public String caption;
	public int flagValue;
	public String extra;
	public String text;
	public String label;
	public char charValue;
	public int param;
	public final char[] charBuffer = new char[1536];

	public final void reset() {
		command = 0;
		source = null;
		magic = null;
		index = 0;
		length = 0;
		posX = 0;
		posY = 0;
		extent = 0;
		marked = false;
		shortParam = 0;
		pending = false;
		keyName = null;
		valueName = null;
		boolFlag = false;
		shortValue = 0;
		caption = null;
		flagValue = 0;
		extra = null;
		text = null;
		label = null;
		charValue = 0;
		param = 0;
	}
}
