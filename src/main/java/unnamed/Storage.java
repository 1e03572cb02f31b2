package unnamed;

import java.io.IOException;
import java.io.InputStream;

// a place to keep files; every call works on the path last set
public abstract class Storage {

	protected String path = "";

	public void setPath(String path) {
		this.path = path;
	}

	public abstract boolean exists();

	public abstract void create();

	public abstract byte[] readAll() throws IOException;

	public abstract void write(byte[] data) throws IOException;

	public InputStream openInput() throws IOException {
		return ByteUtil.wrapBytes(readAll());
	}

	// bytes used under the path (in sub paths too when sub)
	public abstract long usedSpace(boolean sub);

	public abstract boolean delete();

	// whether name lies under the current path
	protected final boolean under(String name, boolean sub) {
		// The check is by prefix. With path "/a/" and sub false, "/a/x" counts and "/a/b/x" does
		// not. With path "/a", "/ab" counts too.
		return name.startsWith(path)
				&& (sub || name.indexOf('/', path.length()) == -1);
	}
}
