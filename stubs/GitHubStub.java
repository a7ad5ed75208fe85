// A stand-in for GitHub on 127.0.0.1: java stubs/GitHubStub.java PORT(0: any, printed) TOKEN...
// GET /user and /api/v3/user accept the tokens given and those it hands out. The sign-in is a plain
// stand-in: /login/oauth/authorize redirects at once with a code, which /login/oauth/access_token trades for a token.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GitHubStub {
    public static void main(String[] args) throws IOException {
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        tokens.addAll(Arrays.asList(args).subList(1, args.length));
        Set<String> codes = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (path.equals("/user") || path.equals("/api/v3/user")) {
                String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
                // Only the "token " scheme is accepted, whereas GitHub also takes "Bearer", and
                // every accepted token answers as the same login.
                boolean known = auth.startsWith("token ") && tokens.contains(auth.substring(6));
                reply(exchange, known ? 200 : 401, known ? "{\"login\":\"octo\"}" : "{\"message\":\"Bad credentials\"}");
            } else if (path.equals("/login/oauth/authorize")) {
                String code = UUID.randomUUID().toString();
                codes.add(code);
                exchange.getResponseHeaders().add("Location", value(query, "redirect_uri") + "?code=" + code + "&state=" + value(query, "state"));
                reply(exchange, 302, "");
            } else if (path.equals("/login/oauth/access_token") && codes.remove(value(new String(exchange.getRequestBody().readAllBytes()), "code"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply(exchange, 200, "access_token=" + token + "&token_type=bearer");
            } else {
                reply(exchange, 404, "{\"message\":\"Not Found\"}");
            }
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    static String value(String form, String name) {
        for (String each : String.valueOf(form).split("&")) {
            if (each.startsWith(name + "=")) {
                return URLDecoder.decode(each.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
