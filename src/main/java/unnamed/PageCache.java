package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/*
 * PageCache class to cache web pages to flash memory
 */

public final class PageCache {

	public static int maxSize = 100; // max disk space to use (kB)
	public static String basePath = "";
	public static boolean normalizeKeys = false;
	public boolean dirty = false;
	/**
	 * Each entry is Object[4]: file key, name, path and a Long last-use time; this layout must
	 * match loadIndex and saveIndex.
	 */
	private final Vector entries;//store meta data to find pages
	/**
	 * Each recent record is Object[4]: file key, state array, resources and an int[] of width,
	 * scrollPos, depth, height.
	 */
	private final Vector recentPages;
	private Storage storage;

	public PageCache() {
	
		// Storage must exist before ensureIndex, which calls setPath on it; entries are assigned
		// later, so nothing here may touch them.
		initStorage();
		ensureIndex(); // set tracker
		entries = new Vector();
		recentPages = new Vector();
		loadIndex();// load and parse cache index

	}

	// attempt to initialize storage according to specified type (in Config)
	private void initStorage() {

		if (storage == null) {
			// Any other storageType leaves storage null and the constructor throws an Error below.
			switch (Config.storageType) {
			case 1:
				storage = new FileStorage();
				break;
			case 2:
				storage = new RecordStorage();
				break;
			case 3:
				storage = new MemoryStorage();
				break;
			case 4:
				storage = new CacheStorage();
				break;
			case 5:
				storage = new NullStorage();
				break;
				// no default
			}
		}

		if (storage == null) {
			Bookmarks.saved = false;
			Encoder.release();
			throw new Error("FileSystem failure");
		} else {
			usedSpace();
		}

	}

	/**
	 * Every storage call first sets the path, so a shared storage object holds one current file at
	 * a time.
	 */
	private synchronized void ensureIndex() {//set accounting file for storage
		
		storage.setPath(new StringBuffer().append('/').append(basePath).append(
				"dcache4.url").toString());
		if (!storage.exists()) {
			storage.create();
		}
	}

	private synchronized void loadIndex() {// read index file
		// Layout is an int count, then per entry three UTF strings and a long. Any read failure
		// leaves whatever entries were parsed before it.
		try {
			storage.setPath(new StringBuffer().append('/').append(basePath)
					.append("dcache4.url").toString());
			byte[] data = storage.readAll();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bais);
			int len = in.readInt();
			Object[] arr;
			for (int i = 0; i < len; i++) {
				arr = new Object[4];
				arr[0] = in.readUTF();
				arr[1] = in.readUTF();
				arr[2] = in.readUTF();
				arr[3] = new Long(in.readLong());
				entries.addElement(arr);
			}
			in.close();
			bais.close();
		}  catch (Exception e) {
			// no accounting file or empty accounting file
		} catch (OutOfMemoryError e) {
			// no accounting file or empty accounting file
		}
	}

	// save index to file
	private synchronized boolean saveIndex() {
		try {
			storage.setPath(new StringBuffer().append('/').append(
					PageCache.basePath).append("dcache4.url").toString());
			ByteArrayOutputStream sink = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(sink);
			Object[] arr;
			String tmpStr;
			int len = entries.size();
			out.writeInt(len);
			for (int i = 0; i < len; i++) {
				arr = (Object[]) entries.elementAt(i);
				tmpStr = (String) arr[0];
				// Null names or paths are stored as empty strings, so after a reload they come
				// back as "" rather than null.
				if (tmpStr == null){
					tmpStr = "";
				}
				out.writeUTF(tmpStr);
				tmpStr = (String) arr[1];
				if (tmpStr == null){
					tmpStr = "";
				}
				out.writeUTF(tmpStr);
				tmpStr = (String) arr[2];
				if (tmpStr == null){
					tmpStr = "";
				}
				out.writeUTF(tmpStr);
				out.writeLong(((Long) arr[3]).longValue());
			}
			// dirty is cleared only after the write succeeded; a failure returns false and leaves
			// it set.
			storage.write(sink.toByteArray());
			out.close();
			sink.close();
			sink = null;
			dirty = false;
			return true;
		}  catch (Exception ioe) {
			// accounting file write error
		} catch (OutOfMemoryError e) {
			// accounting file write error
		}
		return false;
	}

	public final void flush() {//force index save
		
		saveIndex();
		
	}

	// add page description to memory without storing
	public final boolean remember(PageRequest req) {

		try {
			Object[] record;
			String key = findKey(req.getKey(false), req.getPath());
			if (key == null) { // not stored: keyed by its name
				key = req.getKey(false);
			}

			record = new Object[4];
			record[0] = key;
			record[1] = req.state;
			record[2] = req.resources;
			record[3] = new int[] { req.layout.width, req.layout.scrollPos,
					req.layout.depth, req.layout.height };

			int found = -1;
			Object[] rec;
			for (int i = 0; i < recentPages.size(); i++) {
				rec = (Object[]) recentPages.elementAt(i);
				if (rec[0].equals(key)) { // found in memory cache
					found = i;

					// replace old record with updated values
					recentPages.setElementAt(record, found);
					break;
				}
			}
			// Trimming runs after an in-place replace, so the replaced record itself can be
			// evicted if it was oldest.
			while (recentPages.size() >= Config.maxRecent) {
				recentPages.removeElement(recentPages.firstElement()); // remove oldest record
			}
			if (found == -1) {
				// add new record
				recentPages.addElement(record);
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	// save pagerequest to cache
	public final boolean lookup(PageRequest req) {

		boolean success = false;
		try {
			String name = req.getKey(false);
			String path = req.getPath();
			String key;

			// An existing name or path match reuses its file key; a new key is only indexed after
			// its page was written.
			if ((key = findKey(name, path)) != null) { // find existing record

				success = writePage(req, key); // store to same location

			} else {
				// write new record
				key = generateKey();
				if (writePage(req, key)) {
					success = addEntry(key, name, path);
				}
			}
			
			// usedSpace and maxSize are both kB; eviction stops when no entry is older than now.
			while (usedSpace() > maxSize) {
				if (!evictOldest()) {
					break; // out of cached pages
				}
			} // evict until under the limit
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	// fetch page with specified name or path
	public final Page getPage(String name, String path, boolean remember) {

		// matchEntry updates the entry's timestamp, so merely reading a page refreshes it for
		// eviction.
		Object[] arr = matchEntry(name, path);
		try {
			return readPage(arr);
		}  catch (Exception e) {
			// unreadable page
		}
		return null;
	}

	// reopen a page from the recent list
	public final Page openRecent(int id) {

		Object[] arr;
		if (id >= 0 && recentPages != null && id < recentPages.size()) {

			arr = (Object[]) recentPages.elementAt(id);
			// The state array holds the name at [0], a value at [3] passed to create and the path
			// at [4].
			String name = PageRequest.create((String) ((Object[]) arr[1])[0],
					null, (String) ((Object[]) arr[1])[3]);

			return getPage(name, (String) ((Object[]) arr[1])[4], true);

		}

		return null;
	}

	// delete page with specified key and path, fix metas
	public final boolean removePage(String name, String path, boolean fromDisk) {

		boolean success = false;
		Object[] arr;
		if ((arr = matchEntry(name, path)) != null) {
			// The index is only saved when the record file was deleted; success can still be set
			// by removing the recent copy.
			if (fromDisk && entries.removeElement(arr)) {
				if (deleteRecord((String) arr[0])) { // remove record from disk
					success = saveIndex();   // update index
				}
			}
			
			Object[] rec;
			for (int i = 0; i < recentPages.size(); i++) { // remove from memory
				rec = (Object[]) recentPages.elementAt(i);
				if (rec[0].equals(arr[0])) {
					recentPages.removeElementAt(i);
					success = true;
				}
			}
		}

		return success;
	}

	// add page id with path to index
	private boolean addEntry(String key, String name, String path) {

		Object[] arr = new Object[4];
		arr[0] = key;
		arr[1] = name == null ? "" : name; // as saveIndex stores it
		arr[2] = path;
		arr[3] = new Long(System.currentTimeMillis());
		entries.addElement(arr);
		return saveIndex();

	}

	// find an unused file name
	private String generateKey() {

		// Keys look like "opr" plus four lowercase hex digits plus ".omc", e.g. i=26 gives
		// "opr001a.omc".
		StringBuffer key = new StringBuffer();
		int i = 0;
		StringBuffer digits = new StringBuffer();
		while (true) {
			digits.setLength(0);
			digits.append("000").append(Integer.toHexString(i).toLowerCase());
			digits.delete(0, digits.length() - 4);
			key.setLength(0);
			key.append("opr").append(digits).append(".omc");
			if (findEntry(key.toString()) == null)// key has free slot
				break;

			// When all 65535 names are taken the last tried key is returned even though it is
			// already in use.
			if (++i >= 0xFFFF) {// all same name files used
				break;
			}
		}
		return key.toString();
	}

	// write page data to storage
	private synchronized boolean writePage(PageRequest req, String key)
			throws IOException {

		storage.setPath(new StringBuffer().append('/').append(
				PageCache.basePath).append(key).toString());
		// An existing file is kept unless forceWrite; the recent list is updated either way.
		if (req.forceWrite || !storage.exists()) {
			ByteArrayOutputStream sink = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(sink);
			char[] ch;
			byte[] encoded;

			if (req.body.text == null || req.body.text.length() == 0) {
				req.body.text = (String) req.state[1];
			}
			ch = new char[req.body.text.length()];
			req.body.text.getChars(0, ch.length, ch, 0);
			// Three bytes per char is the buffer bound for the encoder; the count goes out as a
			// short, so it must fit in 16 bits.
			encoded = new byte[ch.length * 3];
			int count = Encoder.encode(ch, 0, ch.length, encoded, 0, false);
			out.writeShort(count);
			out.write(encoded, 0, count);
			
			// A null content type or etag is stored as the text "null" and read back as null.
			out.writeUTF(req.contentType == null ? "null" : req.contentType);
			out.writeUTF(req.etag == null ? "null" : req.etag);
			out.writeInt(req.body.size());
			out.write(req.body.toBytes(), 0, req.body.size());
			
			storage.write(sink.toByteArray());
			out.close();
			sink.close();
			sink = null;
		}

		Object[] arr = new Object[4];
		arr[0] = key;
		arr[1] = req.state;
		arr[2] = req.resources;
		arr[3] = new int[] { req.layout.width, req.layout.scrollPos,
				req.layout.depth, req.layout.height };
		int found = -1;
		Object[] rec;
		for (int i = 0; i < recentPages.size(); i++) {
			rec = (Object[]) recentPages.elementAt(i);
			if (rec[0].equals(key)) { // found
				found = i;
				// The old record is removed and the new one appended, so this page becomes the
				// newest.
				recentPages.removeElementAt(found);
				break;
			}
		}

		// Remove over the limit
		while (recentPages.size() >= Config.maxRecent) {
			recentPages.removeElement(recentPages.firstElement());
		}
		recentPages.addElement(arr);

		return true;
	}

	// read page data from storage
	private synchronized Page readPage(Object[] entry)
			throws Exception {

		String key;
		if (entry == null) {
			return null;
		}
		key = (String) entry[0];

		storage.setPath(new StringBuffer().append('/').append(
				PageCache.basePath).append(key).toString());
		DataInputStream in = new DataInputStream(storage.openInput());
		Page p = new Page();
		try {
			// Fields are read in the order writePage wrote them: unsigned short text length, text
			// bytes, two UTF strings, int body length, body.
			int len = in.readUnsignedShort();
			byte[] byt = new byte[len];
			in.read(byt);
			char[] ch = new char[len];
			int count = Encoder.decode(byt, 0, byt.length, ch, 0);
			p.content.text = new String(ch, 0, count);

			p.contentType = in.readUTF();
			if (p.contentType.equals("null")) {
				p.contentType = null;
			}
			p.etag = in.readUTF();
			if (p.etag.equals("null")) {
				p.etag = null;
			}
			len = in.readInt();
			byte[] data = new byte[len];
			in.read(data);
			p.content.write(data);
		} finally {
			in.close(); // also when a read fails
		}
		Object[] arr;
		int foundId = -1;
		for (int i = 0; i < recentPages.size(); i++) {
			arr = (Object[]) recentPages.elementAt(i);
			if (!arr[0].equals(key)) { // not found
				continue;
			}
			foundId = i;
			p.meta = (Object[]) arr[1];
			p.resources = (Resource[]) arr[2];
			p.width = ((int[]) arr[3])[0]; // width,scrollPos,depth,height
			p.depth = ((int[]) arr[3])[2];
			p.height = ((int[]) arr[3])[3];
			break;
		}
		// Pages not in the recent list get a five-slot meta built from the index name, text and
		// path.
		if (foundId == -1) {
			p.meta = new Object[5];
			p.meta[0] = entry[1]; // name
			p.meta[1] = p.content.text;
			p.meta[4] = entry[2]; // path
		}
		return p;
	}

	// find object with specified key in meta cache
	private Object[] findEntry(String key) {

		if (entries != null && !entries.isEmpty()) {
			Object[] arr; // key=arr[0]
			String ref;
			int len = entries.size();
			for (int i = 0; i < len; i++) {
				arr = (Object[]) entries.elementAt(i);
				ref = (String) arr[0];
				if (ref != null && ref.equals(key)) {
					return arr;
				}
			}
		}
		return null;
	}
	
	// find object with matching name OR path, update stamp 
	private Object[] matchEntry(String name, String path) {

		if(name == null){
			name = "";
		}
		if(path == null){
			path = "";
		}
		if(normalizeKeys){
			name = PageRequest.normalize(name);
			path = PageRequest.normalize(path);
		}
		Object[] arr = null;
		Object[] pathMatch = null;
		String entryName;
		String entryPath;
		int len = entries.size();
		for (int i = 0; i < len; i++) {
			arr = (Object[]) entries.elementAt(i);
			entryName = (String) arr[1];
			entryPath = (String) arr[2];
			if(normalizeKeys){
				entryName = PageRequest.normalize(entryName);
				entryPath = PageRequest.normalize(entryPath);
			}
			// A name match returns at once; an unnamed request and unnamed entries match by path
			// only, and only the first path match is kept as fallback.
			if (name.length() != 0 && entryName.equals(name)) { // match
				arr[3] = new Long(System.currentTimeMillis());
				entries.setElementAt(arr, i);
				dirty = true;
				return arr;
			} else if (entryPath.equals(path) && pathMatch == null && entryName.length() == 0) { //path match as fall back
				arr[3] = new Long(System.currentTimeMillis());
				entries.setElementAt(arr, i);
				dirty = true;
				pathMatch = arr;
			}
		}
		return pathMatch;
	}

	private String findKey(String name, String path) {

		Object[] arr;
		if ((arr = matchEntry(name, path)) != null) {
			return (String) arr[0];
		} else {
			return null;
		}
	}

	// size reported by the storage for the cache directory (kB)
	private long usedSpace() {

		storage.setPath(new StringBuffer().append('/').append(basePath)
				.toString());
		// Bytes shifted right by 10 gives kB, e.g. 204800 becomes 200.
		return storage.usedSpace(true) >> 10;

	}

	// delete oldest page from disk
	private synchronized boolean evictOldest() {

		Object[] arr;
		int len = entries.size();
		// Starting at the current time means only entries stamped strictly earlier can be chosen.
		long oldest = System.currentTimeMillis();
		Object[] found = null;
		for (int i = 0; i < len; i++) {
			arr = (Object[]) entries.elementAt(i);
			if (arr != null) {
				long millis = ((Long) arr[3]).longValue();
				if (oldest > millis) {
					oldest = millis;
					found = arr;
				}
			}
		}
		if (found != null) {
			return removePage((String)found[1], (String)found[2], true);
		}
		return false;
	}

	// delete record with specified key
	private synchronized boolean deleteRecord(String key) {

		storage.setPath(new StringBuffer().append('/').append(PageCache.basePath).append(key).toString());
		return storage.delete();

	}
}
