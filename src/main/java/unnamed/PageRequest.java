/*
 * Fetches one page over HTTP from Encoder.serverUrl plus the request key, reads the body at a
 * throttled rate and parses it into a Page. fetch must run before contentType, etag, state, layout
 * and resources hold anything. It also overwrites the static pageData, serverName and serverPort,
 * which every request shares.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/*
 * Request for one page of the page server
 */
public final class PageRequest {

	public static String currentTitle; // of the page last shown as text
	public static byte[] pageData; // last response
	public static String serverName;
	public static String serverPort;

	public final ByteUtil body = new ByteUtil();
	public String contentType;
	public String etag;
	public Object[] state; // name, text, null, query, path
	public Page layout;
	public Resource[] resources;
	public boolean forceWrite = false;
	private final String name;
	private final String query;

	public PageRequest(String name, String query) {
		this.name = name;
		this.query = query;
		body.open();
	}

	// request name: the page name, then the query and post data as parameters
	public static String create(String name, String post, String query) {
		StringBuffer sb = new StringBuffer(name);
		if (query != null) {
			sb.append('?').append(query);
		}
		if (post != null) {
			// Post data joins with '&' after a query, else with '?': create("a", "p", "q") gives
			// "a?q&p", and create("a", "p", null) gives "a?p".
			sb.append(query != null ? '&' : '?').append(post);
		}
		return sb.toString();
	}

	public final String getKey(boolean normalized) {
		// No post data goes into the key, so it is the name, plus "?query" when a query exists.
		String key = create(name, null, query);
		return normalized ? normalize(key) : key;
	}

	public final String getPath() {
		return ByteUtil.stripQuery(getKey(false));
	}

	public static String normalize(String s) {
		// One trailing slash is dropped after lower-casing: "Docs/" becomes "docs".
		s = s.toLowerCase();
		return ByteUtil.endsWithChar(s, '/') ? s.substring(0, s.length() - 1) : s;
	}

	// fetch the page from the server at no more than GeneralSettings.speed kB/s, then build it
	public final void fetch() throws IOException {
		HttpConnection conn = (HttpConnection) Connector.open(Encoder.serverUrl + getKey(false));
		try {
			int code = conn.getResponseCode();
			// Host and port are recorded before the status check, so a failed request still sets
			// them.
			serverName = conn.getHost();
			serverPort = String.valueOf(conn.getPort());
			if (code != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			contentType = conn.getType();
			etag = conn.getHeaderField("ETag");
			InputStream in = conn.openInputStream();
			ByteArrayOutputStream sink = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			long start = System.currentTimeMillis();
			int n;
			while ((n = in.read(buf)) > 0) {
				sink.write(buf, 0, n);
				// Gives the time by which the bytes so far may arrive: with speed 8 (8192 bytes
				// per second), 4096 bytes are due at start + 500 ms, so if 200 ms have passed the
				// loop sleeps 300 ms.
				long wait = start + sink.size() * 1000L / (GeneralSettings.speed << 10)
						- System.currentTimeMillis();
				if (wait > 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						throw new IOException(e.toString());
					}
				}
			}
			in.close();
			pageData = sink.toByteArray();
			body.write(pageData);
			layout = new Page();
			layout.content.write(pageData);
			// The array holds name, built text, null, query and path, and the same array becomes
			// the layout's meta.
			state = new Object[] { name, layout.build(), null, query, getPath() };
			layout.meta = state;
			resources = layout.resources;
		} finally {
			// Runs even when the status check or the read throws, so the connection is not left
			// open.
			conn.close();
		}
	}
}
