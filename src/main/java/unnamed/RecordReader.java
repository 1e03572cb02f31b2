/*
 * Parses a binary command stream. Callers construct it (optionally reading a leading version
 * byte), call readHeader() once, then call readNext() until hasMore turns false at a 'Q' command
 * or end of stream. readNext() returns the same ReadCommand object every time, so data must be
 * taken out before the next call. A 'C' command leaves state that flags the next attribute
 * command. A '1' command swaps the underlying stream for a 512-byte BufferedInput.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RecordReader {
	
	public int fileSize;
	public int headerLength;
	public int recordCount;
	public int tableOffset;
	public int dataOffset;
	public int flags;
	public String title;
	public int pageWidth;
	public int pageHeight;
	public byte colorMode;
	public int fontSize;
	public int maxDepth;
	public int extraLength;
	private DataInputStream input;
	private InputStream source;
	/**
	 * Stays 0 when the constructor is told not to read a version. readHeader() then skips every
	 * optional field, and maxDepth becomes 0xFFFF.
	 */
	private int formatVersion;
	private ReadCommand current = new ReadCommand();
	private byte[] headerBuf = new byte[4];
	/**
	 * Upper bound for one string read by readString(). Longer lengths raise IOException instead of
	 * overrunning the buffer.
	 */
	private byte[] readBuf = new byte[1536];
	public boolean hasMore = true;
	private boolean pendingFlag = false;

	public RecordReader(InputStream in, boolean readVersion) throws IOException {

		source = in;//initialize stream
		input = new DataInputStream(in);
		
		if (readVersion) {// version tag for streamed objects
			formatVersion = input.readUnsignedByte();
		}
		
	}

	// read key document header, may vary in length
	public final void readHeader() throws IOException {

		headerLength = input.readInt(); // 0-3

		recordCount = input.readUnsignedShort(); // 4-5, table size
		input.readUnsignedShort(); // #6
		tableOffset = input.readUnsignedShort(); // #8
		dataOffset = input.readUnsignedShort(); // #10
		input.readUnsignedShort(); // #12
		input.readInt();// #14
		pageWidth = input.readUnsignedShort(); // #18
		fontSize = input.readUnsignedShort(); //#20
		flags = input.readUnsignedShort(); //#22
		input.readUnsignedShort(); // #24
		pageHeight = input.readUnsignedShort(); // #26
		// Each optional field is read only past its version threshold. Version 5 reads extraLength
		// but not colorMode, and gives maxDepth 0xFFFF; version 20 reads every field, including a
		// final unused short.
		if (formatVersion > 4) {
			extraLength = input.readUnsignedShort();//#28
		}
		if (formatVersion > 5) {
			colorMode = input.readByte();
		}
		maxDepth = formatVersion > 12 ? input.readUnsignedShort() : 0xFFFF;
		if (formatVersion > 19) {
			input.readUnsignedShort();
		}

		title = input.readUTF();
	}

	// read encoded command data into char buffer
	private int readString(char[] res) throws Exception {
		
		// The data is a length-prefixed byte run. The return value is the decoded char count
		// written into res from index 0, and it can differ from len.
		int len = input.readUnsignedShort();
		if (len > readBuf.length) {
			throw new IOException();
		}
		input.readFully(readBuf, 0, len);
		return Encoder.decode(readBuf, 0, len, res, 0);
	}

	public final ReadCommand readNext() throws Exception {
		
		// Clears the reused command so fields from the previous call do not leak into this one.
		current.reset();		
		char c;
		try {
			// Any IOException on the command byte is treated as end of stream. The caller then
			// sees hasMore false and the reset command.
			current.command = c = (char) input.readUnsignedByte();
		} catch (IOException e) {
			hasMore = false; // end-of-file
			return current;
		}
		// Exposed so callers can read payloads this method leaves in the stream. Page.build()
		// reads the int length and the image bytes after a 'D' this way.
		current.source = input;
		switch (c) {
		default:
			break;
		case 'S':
			input.readFully(headerBuf);
			current.magic = headerBuf;
			break;
		case 'Q': // page ended
			hasMore = false;
			break;
		case 'D':
		case 'R':
			current.index = (short) input.readUnsignedShort();
			break;
		case 'I':
			int x = input.readUnsignedShort();
			int y = input.readUnsignedShort();
			int height = input.readUnsignedShort();
			current.length = readString(current.charBuffer);
			current.posX = x;
			current.posY = y;
			current.extent = height;
			break;
		case '+': // read the next command and mark it
			// The recursive call resets and refills the same object, so '+' itself disappears. The
			// caller gets the following command with marked set afterwards.
			readNext();
			current.marked = true;
			break;
		case 'X':
			int width = input.readUnsignedByte();
			int thickness = input.readUnsignedByte();
			height = input.readUnsignedShort();
			current.posX = width;
			current.posY = thickness;
			current.extent = height;
			break;
		case 'y':
		  	current.shortParam = (short) input.readUnsignedShort();
			break;
		case 'p':
		case 'r':
		case 'e':
		case 'i':
		case 'x':
		case 'h':
		case 'u':
		case 'b':
		case 'a':
		case 'c':
		case 'o':
		case 's':
		  	// Takes the flag left by a preceding 'C', then clears it, so it applies to exactly one
		  	// attribute command.
		  	current.pending = pendingFlag;
			current.keyName = input.readUTF();
			// 's' carries only a key. Of the rest, 'o', 'c', 's' and 'r' add a boolean byte, and
			// 's' adds a signed short after that.
			if (c != 's') {
				current.valueName = input.readUTF();
			}
			if (c == 'o' || c == 'c' || c == 's' || c == 'r') {
				current.boolFlag = input.readByte() != 0;
				if ( c == 's'){
					current.shortValue = input.readShort();
				}
			}
			pendingFlag = false;
			break;
		case 'F':
			current.caption = input.readUTF();
			current.flagValue = input.readUnsignedByte();
			current.extra = input.readUTF();
			// An empty string is stored as null, so callers only need a null check.
			if (current.extra != null && current.extra.length() == 0){
				current.extra = null;
			}
			break;
		case 'C': // flag the next attribute command
			pendingFlag = true;
			break;
		case 'A':
			current.text = input.readUTF();
			break;
		case 'Y':
		  	current.shortParam = (short) input.readUnsignedByte();
			break;
		case 'J':
			current.posX = input.readUnsignedShort();
			current.posY = input.readUnsignedShort();
			break;
		case 'K':
			current.posX = input.readUnsignedShort();
			current.posY = input.readUnsignedShort();
			current.shortParam = (short) input.readUnsignedShort();
			break;
		case 'L':
		case 'P':
		case 'T':
		case 'W':
		case 'm':
			current.length = readString(current.charBuffer);
			break;
		case 'M':
			current.text = input.readUTF();
			current.label = input.readUTF();
			break;
		case 'N':
			current.label = input.readUTF();
			break;
		case 'O':
			current.charValue = (char) input.readUnsignedShort();
			input.readUnsignedShort(); // ignored
			input.readUnsignedShort(); // ignored
			break;
		case 'k':
			current.charValue = (char) input.readUnsignedByte();
			current.label = input.readUTF();
			break;
		case 't':
			int incr = input.readInt();
			current.extent = incr;
			break;
		case '0':
			int count = input.readUnsignedByte();
			current.param = count;
			break;
		case '\\': // skip a block of given length
			// The first short is unused; the second is the byte count to skip. If the stream
			// yields fewer bytes than that, an IOException is thrown.
			input.readUnsignedShort();
			int len = input.readUnsignedShort();
			int skipped = input.skipBytes(len);
			if (skipped < len) {
				throw new IOException();
			}
			break;
		case '1': // switch to buffered input
			fileSize = input.readInt();
			// Every later read goes through the 512-byte buffered wrapper around the previous
			// source.
			source = new BufferedInput(source, 512);
			input = new DataInputStream(source);
			break;
		case '2':
		case '3':
			fileSize = input.readInt();
			break;
		}
		return current;
	}
}
