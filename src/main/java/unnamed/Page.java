package unnamed;

// data holder for a cached page
public final class Page {

	public final ByteUtil content;
	public int width;
	public int height;
	public int depth; // page metrics
	public Resource[] styles;
	public Object[] meta; // stored state
	public String url;
	public String title;
	public Encoder parser; // current encoder
	public int flags;

	/**
	 * content is opened here, so it can be written to without a separate open call.
	 */
	public Page() {

		content = new ByteUtil();
		content.open();

	}
}
