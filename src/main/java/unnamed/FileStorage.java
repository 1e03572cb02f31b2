/*
 * Reads, writes, measures and deletes the file at path through JSR-75 FileConnection, under the
 * first root that FileSystemRegistry lists. Each call opens its own connection and closes it
 * before returning. exists, create, usedSpace and delete report a failure as false or 0 or
 * silently, while readAll and write pass the IOException on.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

// files under the first file system root (JSR-75)
public final class FileStorage extends Storage {

	private FileConnection open() throws IOException {
		Enumeration roots = FileSystemRegistry.listRoots();
		String root = roots.hasMoreElements() ? (String) roots.nextElement() : "";
		return (FileConnection) Connector.open("file:///" + root
				+ (path.startsWith("/") ? path.substring(1) : path));
	}

	public boolean exists() {
		try {
			FileConnection fc = open();
			boolean found = fc.exists();
			fc.close();
			return found;
		} catch (Exception e) {
			return false;
		}
	}

	public void create() {
		try {
			FileConnection fc = open();
			if (!fc.exists()) {
				fc.create();
			}
			fc.close();
		} catch (Exception e) {
			// not created
		}
	}

	public byte[] readAll() throws IOException {
		FileConnection fc = open();
		try {
			byte[] data = new byte[(int) fc.fileSize()];
			InputStream in = fc.openInputStream();
			int n = 0;
			int r;
			// Reads until the array holds fileSize bytes or the stream ends; fewer bytes leave the
			// rest of the array at zero.
			while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) {
				n += r;
			}
			in.close();
			return data;
		} finally {
			fc.close();
		}
	}

	public void write(byte[] data) throws IOException {
		FileConnection fc = open();
		try {
			if (fc.exists()) {
				// An existing file is cut to length 0 first, so shorter data leaves none of the
				// old content behind.
				fc.truncate(0);
			} else {
				fc.create();
			}
			OutputStream out = fc.openOutputStream();
			out.write(data);
			out.close();
		} finally {
			fc.close();
		}
	}

	public long usedSpace(boolean sub) {
		try {
			FileConnection fc = open();
			// A missing path counts 0; a directory reports directorySize, with sub choosing
			// whether subdirectories count.
			long size = !fc.exists() ? 0 : fc.isDirectory() ? fc.directorySize(sub) : fc.fileSize();
			fc.close();
			return size;
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean delete() {
		try {
			FileConnection fc = open();
			fc.delete();
			fc.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
