/*
 * A fixed set of four URL schemes, each of whose toString returns the lowercase scheme name.
 */
package norterex;

public class UrlScheme {
	public static final UrlScheme HTTPS = new UrlScheme("https");
	public static final UrlScheme HTTP = new UrlScheme("http");
	public static final UrlScheme SSH = new UrlScheme("ssh");
	public static final UrlScheme GIT = new UrlScheme("git");

	private final String scheme;

	/**
	 * Because the constructor is private, only the four constants exist, so instances can be
	 * compared with ==.
	 */
	private UrlScheme(String s) {
		scheme = s;
	}

	@Override
	public String toString() {
		return scheme;
	}
}
