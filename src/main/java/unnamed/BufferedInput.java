package unnamed;

import java.io.IOException;
import java.io.InputStream;

// buffered reading over a stream (CLDC has no BufferedInputStream)
public final class BufferedInput extends InputStream {

	private final InputStream in;
	private final byte[] buf;
	private int pos;
	private int count;

	public BufferedInput(InputStream in, int size) {
		this.in = in;
		buf = new byte[size];
	}

	// refill when empty; false at the end of input
	private boolean fill() throws IOException {
		if (pos >= count) {
			pos = 0;
			// in.read may return -1 or 0. Either leaves fill false, and the next call reads again.
			count = in.read(buf, 0, buf.length);
		}
		return count > 0;
	}

	public int read() throws IOException {
		// & 0xFF turns bytes 0x80..0xFF into 128..255, so they cannot be mistaken for -1.
		return fill() ? buf[pos++] & 0xFF : -1;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		// At most what is buffered, with one fill per call, so fewer than len bytes may come back.
		int n = Math.min(len, count - pos);
		System.arraycopy(buf, pos, b, off, n);
		pos += n;
		return n;
	}
}
