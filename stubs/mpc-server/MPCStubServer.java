/*
 * Stand-in for the maker's MPC server, which can't be had: not the real server. A small working
 * replacement written from the client's calls (MPCNetworkService, the request and response
 * classes), everything in memory; the relaying of share data is the library's own MPCServer.
 *
 * Start: MPCStubServer <port> [<user> <password>]
 * It listens on localhost; with credentials it refuses requests that don't carry them as basic auth.
 * Errors answer an HTTP 4xx status with a JSON body {code, msg}.
 */
package com.elbevo.mpc.stub;

import com.elbevo.mpc.EnumDefined;
import com.elbevo.mpc.MPCMode;
import com.elbevo.mpc.MPCServer;
import com.elbevo.mpc.exceptions.MPCException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MPCStubServer implements HttpHandler {
    static final int E_BAD_REQUEST = 1000;
    static final int E_PASSWORD = 1010;
    static final int E_NOT_IN_SESSION = 1011;
    static final int E_TOKEN = 1012;
    static final int E_DUPLICATE = 1013;
    static final int E_NOT_FOUND = 1014;
    static final int E_CANCELLED = 1015;
    static final long TOKEN_LIFETIME = 60 * 60 * 1000;

    static class Failure extends RuntimeException {
        final int status;
        final int code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static class Member {
        String id, password, name, participantCode;
        boolean active = true;
    }

    static class Group {
        String id, algorithm, status = "ENABLE";
        int threshold;
        List<String> memberIds;
    }

    static class Session {
        String id, mode, status;
        Group group;
        MPCServer relay;
        int size;
        int step = 1;
        String[] inputs;
        List<String> participants = new ArrayList<>();  // in memberidx or signer order
        Map<String, String> outputs = new HashMap<>();
        Map<String, String> finals = new HashMap<>();
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final String authorization;
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    MPCStubServer(String user, String password) {
        this.authorization = null == user ? null
                : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public static HttpServer start(int port, String user, String password) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new MPCStubServer(user, password));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        System.out.println("MPC stand-in server on http://localhost:" + server.getAddress().getPort() + "/");
    }

    static Map<String, Object> json(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    static Map<String, Object> ok(String key, Object value) {
        return json("code", 0, "msg", "OK", key, value);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Map<String, Object> answer;
        try {
            if (null != authorization && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
                throw new Failure(401, E_TOKEN, "basic auth required");
            answer = route(exchange);
        } catch (Failure e) {
            status = e.status;
            answer = json("code", e.code, "msg", e.getMessage());
        } catch (MPCException e) {
            status = 400;
            answer = json("code", e.getCode(), "msg", e.getMessage());
        } catch (IOException | RuntimeException e) {
            status = 400;
            answer = json("code", E_BAD_REQUEST, "msg", String.valueOf(e));
        }
        byte[] body = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Map<String, Object> route(HttpExchange exchange) throws IOException, MPCException {
        String[] path = exchange.getRequestURI().getPath().split("/", -1);
        String[] parts = Arrays.copyOfRange(path, 2, path.length);
        String shape = exchange.getRequestMethod() + " " + parts[0]
                + (parts.length > 1 ? "/{}" : "") + (parts.length > 2 ? "/" + parts[2] : "");
        String id = parts.length > 1 ? parts[1] : null;
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> body = 0 == raw.length ? new HashMap<>()
                : type.startsWith("application/x-www-form-urlencoded") ? new HashMap<>(form(new String(raw, StandardCharsets.UTF_8)))
                : mapper.readValue(raw, Map.class);

        switch (shape) {
            case "POST login":
                return login(str(body, "memberid"), str(body, "password"));
            case "POST member":
                return register(str(body, "memberId"), str(body, "password"));
            case "GET member":
                return ok("data", view(members.get(caller(exchange))));
            case "PUT member":
                if (body.containsKey("name"))
                    members.get(caller(exchange)).name = (String) body.get("name");
                return ok("data", null);
            case "DELETE member/{}":
                caller(exchange);
                member(id, true);
                members.remove(id);
                tokens.values().removeIf(id::equals);
                return ok("data", null);
            case "PUT member/{}/unregister":
                caller(exchange);
                member(id, true).active = false;
                return ok("data", null);
            case "GET member/{}":
                caller(exchange);
                return ok("data", view(members.values().stream()
                        .filter(m -> m.participantCode.equals(query.get("code")) && (m.active || "TRUE".equals(query.get("all"))))
                        .findFirst().orElseThrow(() -> new Failure(404, E_NOT_FOUND, "no member with that participant code"))));
            case "GET members":
                caller(exchange);
                return ok("list", members.values().stream()
                        .filter(m -> m.active || "TRUE".equals(query.get("all"))).map(MPCStubServer::view).toArray());
            case "PUT token":
                caller(exchange);
                expiries.put(exchange.getRequestHeaders().getFirst("X-Auth-Token"), System.currentTimeMillis() + TOKEN_LIFETIME);
                return ok("data", null);
            case "POST group":
                caller(exchange);
                return createGroup(body);
            case "GET group/{}":
                caller(exchange);
                return ok("data", view(group(id)));
            case "GET groups":
            case "GET member/{}/groups":
                caller(exchange);
                return ok("list", groups.values().stream()
                        .filter(g -> "ALL".equals(query.get("status")) || g.status.equals(query.get("status")))
                        .filter(g -> null == id || g.memberIds.contains(id)).map(MPCStubServer::view).toArray());
            case "POST group/{}/signing":
                caller(exchange);
                return requestSigning(group(id), body);
            case "GET session/{}":
                caller(exchange);
                return ok("data", view(session(id)));
            case "PUT session/{}/confirm":
                return confirm(session(id), caller(exchange), query.get("confirm"));
            case "GET session/{}/sharedata": {
                Session session = participating(id, caller(exchange));
                int index = session.participants.indexOf(caller(exchange));
                return ok("data", json("memberId", caller(exchange), "shareData", session.inputs[index],
                        "step", session.step, "status", session.status));
            }
            case "PUT session/{}/sharedata":
                return putShareData(participating(id, caller(exchange)), caller(exchange), mapper.writeValueAsString(body));
            case "PUT session/{}/final":
                caller(exchange);
                return finish(session(id), str(body, "memberId"), str(body, "status"));
            default:
                throw new Failure(404, E_NOT_FOUND, "no route " + shape);
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (null != text)
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return map;
    }

    static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (null == value || String.valueOf(value).isEmpty())
            throw new Failure(400, E_BAD_REQUEST, key + " is missing");
        return String.valueOf(value);
    }

    static Map<String, Object> view(Member m) {
        return json("memberId", m.id, "name", m.name, "participantCode", m.participantCode);
    }

    static Map<String, Object> view(Group g) {
        return json("mpcGroupId", g.id, "threshold", g.threshold, "algorithm", g.algorithm, "memberIds", g.memberIds, "status", g.status);
    }

    static Map<String, Object> view(Session s) {
        return json("sessionId", s.id, "mpcGroupId", s.group.id, "mode", s.mode, "process", s.status);
    }

    private String caller(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
        String memberId = tokens.get(token);
        if (null == memberId || expiries.get(token) < System.currentTimeMillis() || !members.get(memberId).active)
            throw new Failure(401, E_TOKEN, "invalid access token");
        return memberId;
    }

    private Member member(String id, boolean any) {
        Member member = members.get(id);
        if (null == member || !(any || member.active))
            throw new Failure(404, E_NOT_FOUND, "no member " + id);
        return member;
    }

    private Group group(String id) {
        Group group = groups.get(id);
        if (null == group)
            throw new Failure(404, E_NOT_FOUND, "no group " + id);
        return group;
    }

    private Session session(String id) {
        Session session = sessions.get(id);
        if (null == session)
            throw new Failure(404, E_NOT_FOUND, "no session " + id);
        return session;
    }

    private Session participating(String id, String memberId) {
        Session session = session(id);
        if (!session.participants.contains(memberId))
            throw new Failure(403, E_NOT_IN_SESSION, memberId + " is not in session " + id);
        if ("CANCEL".equals(session.status))
            throw new Failure(409, E_CANCELLED, "session " + id + " is cancelled");
        return session;
    }

    private Map<String, Object> login(String memberId, String password) {
        Member member = members.get(memberId);
        if (null == member || !member.active || !member.password.equals(password))
            throw new Failure(401, E_PASSWORD, "wrong member id or password");
        String token = UUID.randomUUID().toString();
        tokens.put(token, memberId);
        expiries.put(token, System.currentTimeMillis() + TOKEN_LIFETIME);
        return ok("data", token);
    }

    private Map<String, Object> register(String memberId, String password) {
        if (members.containsKey(memberId))
            throw new Failure(409, E_DUPLICATE, "member " + memberId + " exists");
        Member member = new Member();
        member.id = memberId;
        member.password = password;
        member.participantCode = UUID.randomUUID().toString().substring(0, 8);
        members.put(memberId, member);
        return ok("data", null);
    }

    /** A session of size members, whose round counter starts at 1 with the relay's step-0 inputs. */
    private Session newSession(Group group, String mode, MPCServer relay, int size, String[] inputs, String status) {
        Session session = new Session();
        session.id = UUID.randomUUID().toString();
        session.group = group;
        session.mode = mode;
        session.relay = relay;
        session.size = size;
        session.inputs = inputs;
        session.status = status;
        sessions.put(session.id, session);
        return session;
    }

    private Map<String, Object> createGroup(Map<String, Object> body) throws IOException, MPCException {
        Group group = new Group();
        group.id = UUID.randomUUID().toString();
        group.threshold = Integer.parseInt(str(body, "threshold"));
        group.algorithm = str(body, "algorithm");
        group.memberIds = (List<String>) body.get("memberIds");
        for (String memberId : group.memberIds)
            member(memberId, false);
        MPCServer relay = new MPCServer(MPCMode.KeyGen);
        String[] inputs = relay.KeyGenInit(group.threshold, group.memberIds.size(), EnumDefined.Algorithm.valueOf(group.algorithm));
        Session session = newSession(group, "keygen", relay, group.memberIds.size(), inputs, "PROCESSING");
        session.participants.addAll(group.memberIds);
        groups.put(group.id, group);
        return ok("data", session.id);
    }

    private Map<String, Object> requestSigning(Group group, Map<String, Object> body) throws MPCException, IOException {
        if (!"ENABLE".equals(group.status))
            throw new Failure(400, E_BAD_REQUEST, "group " + group.id + " is disabled");
        int threshold = Integer.parseInt(str(body, "threshold"));
        MPCServer relay = new MPCServer(MPCMode.Signing);
        String[] inputs = relay.SigningInit(threshold, group.memberIds.size(), str(body, "message"), EnumDefined.Algorithm.valueOf(group.algorithm));
        return ok("data", newSession(group, "signing", relay, threshold, inputs, "REQUEST").id);
    }

    private Map<String, Object> confirm(Session session, String memberId, String confirm) {
        if (!session.group.memberIds.contains(memberId))
            throw new Failure(403, E_NOT_IN_SESSION, memberId + " is not in the group");
        if (!"REQUEST".equals(session.status))
            throw new Failure(400, E_BAD_REQUEST, "session " + session.id + " is " + session.status);
        if ("REJECT".equals(confirm)) {
            session.status = "CANCEL";
        } else if ("APPROVE".equals(confirm)) {
            if (!session.participants.contains(memberId))
                session.participants.add(memberId);
            if (session.participants.size() == session.size)
                session.status = "PROCESSING";
        } else {
            throw new Failure(400, E_BAD_REQUEST, "confirm must be APPROVE or REJECT");
        }
        return ok("data", session.status);
    }

    private Map<String, Object> putShareData(Session session, String memberId, String output) throws IOException, MPCException {
        // a signer may put its first output once it has approved, before the others have
        if (!"PROCESSING".equals(session.status) && !"REQUEST".equals(session.status))
            throw new Failure(400, E_BAD_REQUEST, "session " + session.id + " is " + session.status);
        session.outputs.put(memberId, output);
        if (session.outputs.size() == session.size) {
            String[] outputs = new String[session.size];
            for (int i = 0; i < outputs.length; i++)
                outputs[i] = session.outputs.get(session.participants.get(i));
            session.outputs.clear();
            session.inputs = session.relay.ShareData(outputs);
            session.step++;
        }
        return ok("data", null);
    }

    private Map<String, Object> finish(Session session, String memberId, String status) {
        if (!session.participants.contains(memberId))
            throw new Failure(403, E_NOT_IN_SESSION, memberId + " is not in session " + session.id);
        session.finals.put(memberId, status);
        if ("SUCCESS".equals(status)) {
            if (session.finals.size() == session.participants.size() && !session.finals.containsValue("FAIL") && !session.finals.containsValue("CANCEL"))
                session.status = "SUCCESS";
        } else {
            session.status = status;
            if ("keygen".equals(session.mode))
                session.group.status = "DISABLE";
        }
        return ok("data", view(session));
    }
}
