/*
 * Reports every path as absent, drops writes, counts no space and fails each read with an
 * IOException carrying the path.
 */
package unnamed;

import java.io.IOException;

// storage that keeps nothing
public final class NullStorage extends Storage {

	public boolean exists() {
		return false;
	}

	public void create() {
	}

	public byte[] readAll() throws IOException {
		throw new IOException(path);
	}

	public void write(byte[] data) {
	}

	public long usedSpace(boolean sub) {
		return 0;
	}

	public boolean delete() {
		return false;
	}
}
