/*
 * Runs one sign-in per Login press. run starts an HttpServer on a free loopback port and opens the
 * browser at the authorize URL, which carries a random state and points back at that server. The
 * server's handler takes the single callback, stops the server, checks the state and posts the
 * returned code to the access_token endpoint. The token in the reply goes to the RequestRunner,
 * whose asynchronous check writes it into the editor's token field only on success. Every failure
 * along the way is reported through the same CallbackContext.
 */
package norterex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;
import org.eclipse.swt.SWT;

/**
 * The Login button's action: the OAuth web flow in the system browser, redirected to a one-time
 * server on 127.0.0.1; the token it gets is checked, then put into the token field.
 */
public final class LoginAction implements Runnable {
    private final GitHubConfigurationEditor editor;
    private final RequestRunner requestRunner;
    /**
     * Failures from both the setup in run and the server's handler thread are reported here.
     */
    private final CallbackContext context;

    public LoginAction(GitHubConfigurationEditor editor, Preferences preferences, RequestRunner requestRunner, LicenseInfo license,
                       ConfigurationStore store, HostingProviders hostingProviders, UiContext uiContext) {
        this.editor = editor;
        this.requestRunner = requestRunner;
        context = CallbackContexts.create(uiContext);
    }

    @Override
    public void run() {
        // The test suite points this property at its stub, and it is read on every press.
        String web = System.getProperty("norterex.github.web", "https://github.com");
        // The same client_id pair goes into both the authorize URL and the token request body.
        String client = "client_id=" + System.getProperty("norterex.github.clientId", "");
        // A fresh random state for each press, so a callback that belongs to an earlier or foreign
        // request fails the check in the handler.
        String state = UUID.randomUUID().toString();
        try {
            // Port 0 lets the system pick a free port, which is read back for the redirect_uri
            // below. Binding to the loopback address keeps the server off other network
            // interfaces.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // The context "/" catches every path, so the redirect is handled whatever path it
            // uses.
            server.createContext("/", exchange -> {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                // Length -1 means no response body; the browser only needs the status.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                // The server is stopped before the token exchange, so it serves only this one
                // callback.
                server.stop(0);
                try {
                    // A missing state parameter gives null, which fails the check as well.
                    if (!state.equals(query.get("state"))) {
                        throw new IOException("The sign-in answered another request.");
                    }
                    HttpRequest request = HttpRequest.newBuilder(URI.create(web + "/login/oauth/access_token"))
                            .header("Content-Type", "application/x-www-form-urlencoded")
                            .POST(HttpRequest.BodyPublishers.ofString(client + "&code=" + query.get("code"))).build();
                    // This blocking call runs on the HttpServer's thread, not the SWT UI thread.
                    // The reply body is parsed as key=value pairs by form.
                    String token = form(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()).get("access_token");
                    // The token becomes the runner's password so that start checks it. The field
                    // is only set in onSuccess, after the check has passed.
                    requestRunner.setPassword(token);
                    requestRunner.start(context, new Callback() {
                        @Override
                        public void onSuccess() {
                            editor.setToken(token);
                        }
                    });
                } catch (Exception e) {
                    context.failure(e);
                }
            });
            server.start();
            // If the editor's token field is disposed before the callback arrives, the server is
            // shut down with it.
            editor.tokenField.getControl().addListener(SWT.Dispose, event -> server.stop(0));
            Browser.open(web + "/login/oauth/authorize?" + client + "&state=" + state
                    + "&redirect_uri=http%3A%2F%2F127.0.0.1%3A" + server.getAddress().getPort() + "%2F");
        } catch (IOException e) {
            context.failure(e);
        }
    }

    /**
     * Splits an application/x-www-form-urlencoded string into a map and decodes only the values.
     * For example, "a=1&b=x%20y" gives {a=1, b=x y}. A part without '=' maps to "", a repeated key
     * keeps its last value, and null gives an empty map.
     */
    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String each : text != null ? text.split("&") : new String[0]) {
            // The limit of 2 keeps any later '=' inside the value.
            String[] pair = each.split("=", 2);
            values.put(pair[0], URLDecoder.decode(pair.length > 1 ? pair[1] : "", StandardCharsets.UTF_8));
        }
        return values;
    }
}
