/*
 * Stand-in for the app's HTTP API, which can't be had here. It answers, in memory on 127.0.0.1,
 * the calls that the code makes: the paths of KasambaAPI and SessionManager's token refresh.
 * Members sign up and sign in by email; tokens carry the JSON names of
 * com.authentication.token.Token, access tokens expire, and an expired or unknown token is
 * answered 401 with X-ErrorId 1 (access) or 2 (refresh). Advisors and their last transcripts come
 * from advisors.json beside this file.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class ApiServer {
    private static final Gson GSON = new Gson();

    private static final class Member {
        final int id;
        final String email;
        final String password;
        final String guid = UUID.randomUUID().toString();

        Member(int id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    private static final class Grant {
        final Member member;
        final long expires;

        Grant(Member member, long expires) {
            this.member = member;
            this.expires = expires;
        }
    }

    private static final class Failure extends Exception {
        final int status;
        final String errorId;

        Failure(int status, String errorId, String message) {
            super(message);
            this.status = status;
            this.errorId = errorId;
        }
    }

    private final HttpServer server;
    private final long accessTokenLifetimeMillis;
    private final JsonArray advisors;
    private final Map<String, Member> membersByEmail = new HashMap<>();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, Member> refreshTokens = new HashMap<>();
    private int nextMemberId = 1001;
    /** Favourites, user-agent reports and session reports, as received. */
    public final List<JsonObject> favourites = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> userAgentReports = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> sessionReports = Collections.synchronizedList(new ArrayList<>());

    public ApiServer(long accessTokenLifetimeMillis) throws IOException {
        this.accessTokenLifetimeMillis = accessTokenLifetimeMillis;
        try (InputStreamReader reader = new InputStreamReader(
                ApiServer.class.getResourceAsStream("advisors.json"), StandardCharsets.UTF_8)) {
            advisors = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("advisors");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        System.out.println("[api] " + exchange.getRequestMethod() + " " + path);
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                answer = GSON.toJson(route(path, body, exchange.getRequestHeaders().getFirst("Authorization")));
            }
        } catch (Failure failure) {
            status = failure.status;
            if (failure.errorId != null) exchange.getResponseHeaders().add("X-ErrorId", failure.errorId);
            JsonObject error = new JsonObject();
            error.addProperty("error", failure.getMessage());
            answer = error.toString();
        } catch (RuntimeException e) {
            status = 400;
            answer = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String path, String body, String authorization) throws Failure {
        switch (path) {
            case "/Member/Account/SignUp": {
                JsonObject credentials = json(body);
                String email = credentials.get("Email").getAsString().toLowerCase(Locale.ROOT);
                if (membersByEmail.containsKey(email)) throw new Failure(409, null, "email already registered");
                Member member = new Member(nextMemberId++, email, credentials.get("Password").getAsString());
                membersByEmail.put(email, member);
                return issueToken(member, UUID.randomUUID().toString());
            }
            case "/Member/Account/SignIn": {
                JsonObject credentials = json(body);
                Member member = membersByEmail.get(credentials.get("Email").getAsString().toLowerCase(Locale.ROOT));
                if (member == null || !member.password.equals(credentials.get("Password").getAsString())) {
                    throw new Failure(400, null, "wrong email or password");
                }
                return issueToken(member, UUID.randomUUID().toString());
            }
            case "/oauth/loginfortoken": {
                Map<String, String> form = form(body);
                Member member = refreshTokens.get(form.get("refresh_token"));
                if (member == null || !"refresh_token".equals(form.get("grant_type"))) {
                    throw new Failure(401, "2", "refresh token expired");
                }
                return issueToken(member, form.get("refresh_token"));
            }
            case "/Member/Account/Profile": {
                Member member = authorize(authorization);
                JsonObject profile = new JsonObject();
                profile.addProperty("PrimaryEmail", member.email);
                profile.addProperty("FirstName", member.email.substring(0, member.email.indexOf('@')));
                profile.addProperty("LastName", "");
                profile.addProperty("MemberID", String.valueOf(member.id));
                profile.addProperty("Guid", member.guid);
                profile.addProperty("isExpert", false);
                return profile;
            }
            case "/Pages/ExpertProfile": {
                JsonObject advisor = advisor(json(body)).deepCopy();
                advisor.remove("lastTranscript");
                advisor.addProperty("ThumbnailImageUrl", url() + advisor.get("ThumbnailImageUrl").getAsString());
                JsonObject answer = new JsonObject();
                answer.add("Advisors", advisor);
                return answer;
            }
            case "/Member/Transcript/GetLastTranscript": {
                Member member = authorize(authorization);
                JsonObject advisor = advisor(json(body));
                JsonArray transcripts = new JsonArray();
                for (JsonElement line : advisor.getAsJsonArray("lastTranscript")) {
                    JsonObject transcript = new JsonObject();
                    transcript.addProperty("text", line.getAsJsonObject().get("text").getAsString());
                    boolean byMember = "member".equals(line.getAsJsonObject().get("speaker").getAsString());
                    transcript.addProperty("speakerId", byMember ? member.id : advisor.get("Id").getAsInt());
                    transcripts.add(transcript);
                }
                JsonObject answer = new JsonObject();
                answer.add("Transcripts", transcripts);
                return answer;
            }
            case "/Experts/Experts/AddToFavoriteList":
                return keep(favourites, authorization, body);
            case "/Member/Tracking/AddSessionUserAgentDetails":
                return keep(userAgentReports, authorization, body);
            case "/Member/Tracking/AddSessionMetadata":
                return keep(sessionReports, authorization, body);
            default:
                throw new Failure(404, null, "no such path");
        }
    }

    private JsonObject keep(List<JsonObject> list, String authorization, String body) throws Failure {
        authorize(authorization);
        list.add(json(body));
        JsonObject answer = new JsonObject();
        answer.addProperty("responseStatus", "0");
        return answer;
    }

    private Member authorize(String authorization) throws Failure {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        Grant grant = accessTokens.get(token);
        if (grant == null || grant.expires <= System.currentTimeMillis()) {
            throw new Failure(401, "1", "access token expired");
        }
        return grant.member;
    }

    private JsonObject advisor(JsonObject request) throws Failure {
        String id = request.get("ExpertId").getAsString();
        for (JsonElement advisor : advisors) {
            if (advisor.getAsJsonObject().get("Id").getAsString().equals(id)) return advisor.getAsJsonObject();
        }
        throw new Failure(404, null, "no such advisor");
    }

    private JsonObject issueToken(Member member, String refreshToken) {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE,dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        // whole seconds, as the date strings carry them
        long issued = System.currentTimeMillis() / 1000 * 1000;
        long expires = issued + accessTokenLifetimeMillis;
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, new Grant(member, expires));
        refreshTokens.put(refreshToken, member);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", accessToken);
        token.addProperty("token_type", "bearer");
        token.addProperty("expires_in", accessTokenLifetimeMillis / 1000);
        token.addProperty("refresh_token", refreshToken);
        token.addProperty(".issued", formatter.format(new Date(issued)));
        token.addProperty(".expires", formatter.format(new Date(expires)));
        return token;
    }

    private static JsonObject json(String body) {
        return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) continue;
            try {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = exchange.getRequestBody().read(buffer)) > 0) out.write(buffer, 0, read);
        return out.toByteArray();
    }
}
