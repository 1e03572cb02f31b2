/*
 * Keeps each path's bytes in a hashtable owned by this object, so nothing outlasts the run. Every
 * call works on the path last given to setPath.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

// files kept in memory for this run only
public final class MemoryStorage extends Storage {

	private final Hashtable files = new Hashtable();

	public boolean exists() {
		return files.containsKey(path);
	}

	public void create() {
		if (!exists()) {
			files.put(path, new byte[0]);
		}
	}

	public byte[] readAll() throws IOException {
		byte[] data = (byte[]) files.get(path);
		if (data == null) {
			throw new IOException(path);
		}
		return data;
	}

	public void write(byte[] data) {
		files.put(path, data);
	}

	/**
	 * Sums the lengths of the entries that under accepts; with sub false, names with a further
	 * slash after the path are left out.
	 */
	public long usedSpace(boolean sub) {
		long size = 0;
		for (Enumeration e = files.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (under(name, sub)) {
				size += ((byte[]) files.get(name)).length;
			}
		}
		return size;
	}

	public boolean delete() {
		return files.remove(path) != null;
	}
}
