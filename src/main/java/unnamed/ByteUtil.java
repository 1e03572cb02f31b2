/*
 * Keeps an in-memory byte buffer with a text string attached. It also offers static helpers for
 * slash-separated paths and URLs, and one that reduces text to an underscore-joined form. Instance
 * use runs open(), then writes and reads, then close(). Before open() or after close(), size()
 * gives -1 and toBytes() gives null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ByteUtil {
	
	/**
	 * Null until open() and again after close(). size() and toBytes() check it, but write() and
	 * writeByte() do not, so they need open() first.
	 */
	private ByteArrayOutputStream buffer;
	/** Text stored alongside the buffered data */
	public String text;

	public ByteUtil() {
		text = "";
	}

	public final void open() {

		buffer = new ByteArrayOutputStream();

	}

	public final void close() {

		if (buffer != null) {
			try {
				buffer.close();
			} catch (IOException ioe) {
				// not closed
			}
			buffer = null;
			text = "";
		}
		// Runs on every call, even when nothing was open.
		System.gc();
	}

	public final int size() {
		return buffer != null ? buffer.size() : -1;
	}

	public final byte[] toBytes() {
		return buffer != null ? buffer.toByteArray() : null;
	}

	/** Replace buffer contents with data */
	public final void write(byte[] arr) throws IOException {

		buffer.reset();
		buffer.write(arr);

	}

	public final void writeByte(byte byt) {
		buffer.write(byt);
	}

	public static InputStream wrapBytes(byte[] data) {
		return new ByteArrayInputStream(data);
	}

	public static String encodeText(String txt) {
		if (txt == null) {
			return "";
		}
		StringBuffer rc = new StringBuffer();
		// Any character in this set is dropped wherever it occurs in the input.
		String removable = "!\"#$%&'*+,-./:;<=>?@[\\]^`{|}~"+(char)127+"\u0402\u201A\u201E\u2020\u2021\u20AC\u2030\u2039\u2018\u2019\u201C\u2022?\u2122\u0459\u203A\u045A\u045C\u045B\u045F\u00A0\u00A4\u00A6\u00A7\u00A9\u00AB\u00AC\u00AE\u00B0\u00B1\u2116\u00BB";
		int removeCount = removable.length();
		int len = txt.length();
		char ch;
		boolean appendChar;
		char rem;
		for (int i = 0; i < len; i++) {
			ch = txt.charAt(i);
			appendChar = true;
			for (int j = 0; j < removeCount; j++) {//skip specified characters
				rem = removable.charAt(j);
				if(ch == rem){
					appendChar = false;
					break;
				}
			}
			if(appendChar){
				if(ch == ' '){
					// A space becomes '_' only when output already exists and does not end in '_'.
					// Leading spaces vanish and runs collapse: " a  b" gives "a_b", and "a_ b"
					// also gives "a_b".
					if(rc.length() > 0 && rc.charAt(rc.length()-1) != '_'){//avoid multiple spaces
						rc.append('_');
					}
				} else {
					rc.append(ch);
				}
			}
		}
		
		return new String(rc);
	}


	public static String fileName(String addr) {
		// With no slash, ind is -1 and the whole string is returned; "a/b.txt" gives "b.txt".
		int ind = addr.lastIndexOf('/');
		return addr.substring(ind + 1);
	}

	public static String firstSegment(String path) {
		int ind = path.indexOf('/');
		if (ind == -1) {
			return path;
		} else {
			// The slash is kept: "a/b/c" gives "a/".
			return path.substring(0, ind + 1);
		}
	}

	public static String parentPath(String path) {

		if (path != null && path.length() >= 1) {
			// Searching from length-2 skips a trailing slash: "a/b/" and "a/b" both give "a/". A
			// string with no earlier slash, or of length 1, gives "".
			return path.substring(0,
					path.lastIndexOf('/', path.length() - 2) + 1);
		} else
			return "";
	}

	public static String stripExtension(String path) {

		// remove file extension
		int dot;
		dot = path.lastIndexOf('.');
		if (dot != -1) {
			path = path.substring(0, dot);
		}

		return path;
	}

	public static String dirPath(String path) {

		// get directory from filename
		int slash = path.lastIndexOf('/');
		// Keeps the trailing slash, and gives "" when there is no slash: "x/y.htm" gives "x/".
		path = path.substring(0, slash + 1);

		return path;
	}

	public static boolean endsWithChar(String str, char ch) {
		if (str.length() > 0 && str.charAt(str.length()-1) == ch) {
			return true;
		}
		return false;
	}

	public static boolean startsWithChar(String str, char ch) {
		if (str.length() > 0 && str.charAt(0) == ch) {
			return true;
		}
		return false;
	}

	public static String stripQuery(String url) {
		// Cuts at the first '?': "p.htm?a=1" gives "p.htm".
		int qMark = url.indexOf('?');
		if(qMark != -1){
			url = url.substring(0, qMark);
		}
		return url;
	}
}
