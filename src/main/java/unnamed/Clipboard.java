package unnamed;

// text copied from the text views
public final class Clipboard {

	private static String text = "";

	public static String read() {
		return text;
	}

	public static void write(String value) {
		// Null is kept as "", so read never returns null.
		text = value == null ? "" : value;
	}
}
