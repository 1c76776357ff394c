package com.ralverio.gtsport.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the game's server behind the native core, which can't be had: a small HTTP server
 * on 127.0.0.1 (ephemeral port, its address in the system property "gtsc.server") that keeps the
 * content of content.json and the changes that actions make to it.
 *
 * GET /app: every model and input context; a guest (no session) gets "app/guest" as "app".
 * POST /session {token}: a session for a sign-on token. POST /action/LOCATOR {form data}: does the
 * action's "op". POST /telemetry {screen}: notes the screen shown. A request with a session carries
 * X-Session and X-Signature = hex HMAC-SHA1 of "METHOD PATH" keyed with the session, else 401.
 */
public class StandInServer implements HttpHandler {
    private final HttpServer http;
    private final JSONObject content;
    private final JSONObject models;
    private final HashSet<String> sessions = new HashSet<>();
    /** The screens shown, in order, as telemetry reported them. */
    public final List<String> displayed = new ArrayList<>();
    private int serial;

    private StandInServer(String contentFile) throws IOException, JSONException {
        content = new JSONObject(new String(Files.readAllBytes(Paths.get(contentFile)), StandardCharsets.UTF_8));
        models = content.getJSONObject("models");
        // times in the content are seconds before now (Instant: the host's clock, not Robolectric's)
        long now = Instant.now().getEpochSecond();
        for (Iterator<String> i = models.keys(); i.hasNext(); ) {
            JSONObject model = models.getJSONObject(i.next());
            if (model.has("createdTime")) model.put("createdTime", now + model.getLong("createdTime"));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.start();
        System.setProperty("gtsc.server", "http://127.0.0.1:" + http.getAddress().getPort());
    }

    /** Starts with the content file named by "gtsc.content", or the one beside this class. */
    public static StandInServer start() throws IOException, JSONException {
        return new StandInServer(System.getProperty("gtsc.content", "stubs/host/com/ralverio/gtsport/server/content.json"));
    }

    public void stop() {
        http.stop(0);
    }

    /** A session the server knows, as if a sign-in had made it. */
    public synchronized String newSession() {
        String session = "session-" + (++serial);
        sessions.add(session);
        return session;
    }

    public synchronized JSONObject model(String locator) {
        return models.optJSONObject(locator);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject reply;
        try {
            synchronized (this) {
                JSONObject body = new JSONObject(read(exchange.getRequestBody()));
                String session = exchange.getRequestHeaders().getFirst("X-Session");
                if (session != null && (!sessions.contains(session)
                        || !hmacSha1(method + " " + path, session).equals(exchange.getRequestHeaders().getFirst("X-Signature")))) {
                    status = 401;
                    reply = new JSONObject().put("error", "Please sign in again.");
                } else if (path.equals("/session") && body.optString("token").length() > 0) {
                    session = newSession();
                    reply = new JSONObject().put("session", session);
                } else if (path.equals("/telemetry")) {
                    displayed.add(body.optString("screen"));
                    reply = new JSONObject();
                } else if (path.startsWith("/action/") && models.has(path.substring(8))) {
                    String error = act(models.getJSONObject(path.substring(8)), body);
                    status = error == null ? 200 : 409;
                    reply = error == null ? content(session) : new JSONObject().put("error", error);
                } else if (path.equals("/app")) {
                    reply = content(session);
                } else {
                    status = 404;
                    reply = new JSONObject().put("error", "Not found.");
                }
            }
        } catch (JSONException e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject content(String session) throws JSONException {
        JSONObject all = new JSONObject(models.toString());
        if (session == null) all.put("app", all.get("app/guest"));
        return new JSONObject().put("models", all).put("contexts", content.get("contexts"));
    }

    /**
     * The action's "op": toggle (flip "selected", swap in "other" title and icon, count it on
     * op.count's socialCounts[op.key]); post (a new op.type model with the form's message as title and message, at the
     * top of op.list's section op.section); save (write each op.inputs' chosen value into op.info's
     * text); refresh (put op.add on top of op.list's op.section and a badge on op.badge); read
     * (take the badge off op.screen); fail (answer op.error).
     */
    private String act(JSONObject action, JSONObject form) throws JSONException {
        JSONObject op = action.optJSONObject("op");
        String kind = op == null ? "" : op.optString("do");
        if (kind.equals("toggle")) {
            boolean selected = !action.optBoolean("selected");
            action.put("selected", selected);
            JSONObject other = action.getJSONObject("other");
            action.put("other", new JSONObject().put("title", action.opt("title")).put("icon", action.opt("icon")));
            action.put("title", other.opt("title")).put("icon", other.opt("icon"));
            if (op.has("count")) {
                JSONObject counts = models.getJSONObject(op.getString("count")).getJSONObject("socialCounts");
                counts.put(op.getString("key"), counts.getInt(op.getString("key")) + (selected ? 1 : -1));
            }
        } else if (kind.equals("post")) {
            if (form.optString("message").trim().isEmpty()) return "Write something first.";
            String locator = op.getString("list") + "/" + (++serial);
            models.put(locator, new JSONObject().put("type", op.getString("type")).put("title", form.getString("message")).put("message", form.getString("message"))
                    .put("creator", "me").put("createdTime", Instant.now().getEpochSecond()).put("commentNo", String.valueOf(serial)));
            top(op, locator);
        } else if (kind.equals("save")) {
            StringBuilder text = new StringBuilder();
            JSONArray inputs = op.getJSONArray("inputs");
            for (int i = 0; i < inputs.length(); i++) {
                JSONObject input = models.getJSONObject(inputs.getString(i));
                if (!form.has(input.getString("param"))) continue;
                text.append(text.length() > 0 ? ", " : "").append(input.getString("title")).append(": ")
                        .append(input.getJSONArray("values").get(form.getInt(input.getString("param"))));
            }
            if (text.length() == 0) return "Choose something first.";
            models.getJSONObject(op.getString("info")).put("text", "Saved. " + text);
        } else if (kind.equals("refresh")) {
            top(op, op.getString("add"));
            models.getJSONObject(op.getString("badge")).put("tabBadge", "1");
        } else if (kind.equals("read")) {
            models.getJSONObject(op.getString("screen")).remove("tabBadge");
        } else if (kind.equals("fail")) {
            return op.getString("error");
        }
        return null;
    }

    private void top(JSONObject op, String locator) throws JSONException {
        JSONArray section = models.getJSONObject(op.getString("list")).getJSONArray("items").getJSONArray(op.optInt("section"));
        if (section.toString().contains("\"" + locator + "\"")) return;
        JSONArray items = new JSONArray().put(locator);
        for (int i = 0; i < section.length(); i++) items.put(section.get(i));
        models.getJSONObject(op.getString("list")).getJSONArray("items").put(op.optInt("section"), items);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.size() == 0 ? "{}" : out.toString("UTF-8");
    }

    static String hmacSha1(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
