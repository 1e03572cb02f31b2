package unnamed;

import java.io.IOException;
import java.util.Hashtable;

// record stores with an in-memory copy of what was read or written
public final class CacheStorage extends RecordStorage {

	private final Hashtable copies = new Hashtable();

	public byte[] readAll() throws IOException {
		// Keyed by path, so each path is read from storage at most once.
		byte[] data = (byte[]) copies.get(path);
		if (data == null) {
			data = super.readAll();
			copies.put(path, data);
		}
		return data;
	}

	public void write(byte[] data) throws IOException {
		super.write(data);
		// Only after super.write succeeds. The caller's array itself is kept, so later changes to
		// it show in readAll.
		copies.put(path, data);
	}

	public boolean delete() {
		// The copy is dropped even when the delete fails.
		copies.remove(path);
		return super.delete();
	}
}
