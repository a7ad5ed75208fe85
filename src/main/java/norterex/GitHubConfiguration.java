/*
 * Stores one GitHub account's settings in a ConfigNode and builds the checks run on them. The
 * constructor reads ssh, oauth, host URL, server key and certificate path from the node, and write
 * puts the same keys back. The access token and the certificate password are looked up in
 * UserSettings under keys derived from the server key and the certificate path. getRequestRunner
 * and getCertificateRunner wrap those keys with a check of the secret.
 */
package norterex;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

// One GitHub account: github.com when the host URL is null, else an enterprise server.
public final class GitHubConfiguration extends ProviderConfiguration {
    private final UserSettings settings;
    private boolean ssh;
    private boolean oauth;
    private HostUrl hostUrl;
    private String serverKey;
    private Path certificatePath;
    private RequestRunner certificateRunner;

    public GitHubConfiguration(UserSettings settings) {
        this(settings, null);
    }

    GitHubConfiguration(UserSettings settings, ConfigNode node) {
        super(node);
        this.settings = settings;
        // With no node every field keeps its Java default of false or null.
        if (node != null) {
            ssh = node.get("ssh", false);
            oauth = node.get("oauth", false);
            // The stored text is what write saved from toString, so parsing gives the same URL
            // back; a blank or absent value gives null.
            hostUrl = HostUrl.parse(node.get("hostUrl", null));
            serverKey = node.get("serverKey", null);
            String path = node.get("certificatePath", null);
            certificatePath = path != null ? Path.of(path) : null;
        }
    }

    @Override
    public String getProviderId() {
        return "github";
    }

    @Override
    protected void write(ConfigNode node) {
        node.put("ssh", ssh);
        node.put("oauth", oauth);
        node.put("hostUrl", hostUrl != null ? hostUrl.toString() : null);
        node.put("serverKey", serverKey);
        node.put("certificatePath", certificatePath != null ? certificatePath.toString() : null);
    }

    public static String keyFor(HostUrl hostUrl) {
        // The host alone, without scheme or path, so URLs on the same host share a key.
        return hostUrl != null ? hostUrl.getHost() : null;
    }

    private String tokenKey() {
        // For example, server key srv gives token.srv; with no server key the key ends in
        // github.com.
        return "token." + (serverKey != null ? serverKey : "github.com");
    }

    public boolean hasStoredToken() {
        return settings.get(tokenKey()) != null;
    }

    // The token check: GET <api>/user must answer 200.
    public RequestRunner getRequestRunner() {
        // The API base is fixed when the runner is built: an enterprise host URL u gives u/api/v3,
        // and otherwise a system property may replace the public API address.
        String api = hostUrl != null ? hostUrl + "/api/v3" : System.getProperty("norterex.github.api", "https://api.github.com");
        return new RequestRunner(settings, tokenKey(), token -> {
            HttpRequest request = HttpRequest.newBuilder(URI.create(api + "/user"))
                    .header("Authorization", "token " + token).build();
            // A new HttpClient is made for each check.
            HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                // Any status but 200 fails the check, with the response body as its message.
                throw new ValidationException(response.body());
            }
            return response.body();
        });
    }

    // The key-file check, kept while the path stays.
    public RequestRunner getCertificateRunner() {
        // The local copy keeps the path the check was built for, even if setCertificatePath
        // changes it later.
        Path path = certificatePath;
        // A runner is reused while its key still names the current path and rebuilt when the path
        // changes.
        if (certificateRunner == null || !certificateRunner.key.equals("certificate." + path)) {
            certificateRunner = new RequestRunner(settings, "certificate." + path, password -> {
                try (InputStream in = Files.newInputStream(path)) {
                    // Loading the file as a PKCS12 key store with the password is the check; a
                    // wrong password makes load throw.
                    KeyStore.getInstance("PKCS12").load(in, password.toCharArray());
                }
                return password;
            });
        }
        return certificateRunner;
    }

    public boolean isSsh() {
        return ssh;
    }

    public void setSsh(boolean ssh) {
        this.ssh = ssh;
    }

    public boolean isOauth() {
        return oauth;
    }

    public void setOauth(boolean oauth) {
        this.oauth = oauth;
    }

    public HostUrl getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(HostUrl hostUrl) {
        this.hostUrl = hostUrl;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public Path getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(Path certificatePath) {
        this.certificatePath = certificatePath;
    }
}
