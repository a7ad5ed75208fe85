/*
 * Parses entered server text into a URL kept as typed, a scheme and a host name; blank or null
 * text gives null instead of a HostUrl.
 */
package norterex;

/**
 * A server URL as entered, without a trailing slash; https unless it names another known scheme.
 */
public final class HostUrl {
    private final String url;
    private final UrlScheme scheme;
    private final String host;

    private HostUrl(String url, UrlScheme scheme, String host) {
        this.url = url;
        this.scheme = scheme;
        this.host = host;
    }

    public static HostUrl parse(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }

        // Surrounding spaces and all trailing slashes are removed.
        String url = text.trim().replaceAll("/+$", "");
        String[] parts = url.split("://", 2);
        UrlScheme scheme = UrlScheme.HTTPS;
        for (UrlScheme each : new UrlScheme[]{UrlScheme.HTTP, UrlScheme.SSH, UrlScheme.GIT}) {
            // A scheme needs a :// separator and matches the known names ignoring case; anything
            // else stays HTTPS.
            if (parts.length == 2 && each.toString().equalsIgnoreCase(parts[0])) {
                scheme = each;
            }
        }
        return new HostUrl(url, scheme, parts[parts.length - 1].split("/", 2)[0]);
    }

    public UrlScheme getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    @Override
    public String toString() {
        return url;
    }
}
