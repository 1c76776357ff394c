package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the sign-in service and the account service, on 127.0.0.1 (a free port).
 * GET /authorize answers with a 302 to the request's redirect_uri: a token flow carries
 * access_token, token_type, expires_in, id_token and digest in the fragment, a code flow code and
 * digest in the query; {@link #error} set answers error, error_description and error_code instead.
 * Any other path is the account request: the X-NP-ACCESS-TOKEN of a token it issued gets the
 * account JSON of the account it was issued to, any other token a 401 with an error code.
 */
public final class SigninService implements HttpHandler {
    private final HttpServer server;
    private final Map<String, String> issued = new HashMap<String, String>();
    /** The account that signs in: its digest (its online id too), id, region and language. */
    public volatile String digest = "digest-1";
    public volatile String accountId = "1";
    public volatile String region = "us";
    public volatile String language = "en";
    /** When set, the next authorize requests answer this OAuth error. */
    public volatile String error = null;
    public volatile String errorCode = null;
    /** The last authorize request's query parameters. */
    public volatile Map<String, String> lastRequest = null;

    public SigninService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The value for the "sso.authorize.url" setting. */
    public String authorizeUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/authorize";
    }

    public String accountUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/account";
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/authorize")) {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            lastRequest = params;
            String location;
            if (error != null) {
                location = params.get("redirect_uri") + "?error=" + error + "&error_description=refused"
                        + (errorCode != null ? "&error_code=" + errorCode : "");
            } else if ("code".equals(params.get("response_type"))) {
                location = params.get("redirect_uri") + "?code=code-" + UUID.randomUUID() + "&digest=" + digest;
            } else {
                String token = "token-" + UUID.randomUUID();
                synchronized (issued) {
                    issued.put(token, "{\"accountId\":\"" + accountId + "\",\"mAccountId\":\"m" + accountId + "\",\"onlineId\":\""
                            + digest + "\",\"region\":\"" + region + "\",\"language\":\"" + language + "\"}");
                }
                location = params.get("redirect_uri") + "#access_token=" + token + "&token_type=bearer&expires_in=3600"
                        + "&id_token=id-" + token + "&digest=" + digest;
            }
            exchange.getResponseHeaders().add("Location", location);
            exchange.sendResponseHeaders(302, -1);
        } else {
            String account;
            synchronized (issued) {
                account = issued.get(exchange.getRequestHeaders().getFirst("X-NP-ACCESS-TOKEN"));
            }
            byte[] body = (account != null ? account : "{\"error\":{\"code\":\"2\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(account != null ? 200 : 401, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
