/*
 * Maps each path to a record store of the same name and keeps the whole file as record 1. Each
 * method opens and closes the store itself, so none stays open between calls. Failures become
 * IOExceptions in readAll and write, are swallowed in create, and turn into false or zero
 * elsewhere.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStore;

// one record store per path, the data in its first record
public class RecordStorage extends Storage {

	public boolean exists() {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(path)) {
				return true;
			}
		}
		return false;
	}

	public void create() {
		try {
			RecordStore.openRecordStore(path, true).closeRecordStore();
		} catch (Exception e) {
			// not created
		}
	}

	public byte[] readAll() throws IOException {
		try {
			RecordStore rs = RecordStore.openRecordStore(path, false);
			try {
				// A store with no records reads as zero bytes instead of failing, and so does a
				// null record.
				byte[] data = rs.getNumRecords() == 0 ? new byte[0] : rs.getRecord(1);
				return data == null ? new byte[0] : data;
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	public void write(byte[] data) throws IOException {
		try {
			RecordStore rs = RecordStore.openRecordStore(path, true);
			try {
				// The first write adds record 1. Later writes replace it in place, so these
				// methods keep one record per store.
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	public long usedSpace(boolean sub) {
		long size = 0;
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (under(names[i], sub)) {
				try {
					RecordStore rs = RecordStore.openRecordStore(names[i], false);
					// A store without record 1 throws here; the catch then skips it, so it counts
					// zero.
					size += rs.getRecordSize(1);
					rs.closeRecordStore();
				} catch (Exception e) {
					// empty or unreadable store
				}
			}
		}
		return size;
	}

	public boolean delete() {
		try {
			// Returns true only when the store was removed; a missing store throws and yields
			// false.
			RecordStore.deleteRecordStore(path);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
