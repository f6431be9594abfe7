package server;

/*
 * Stand-in for the campus sign-in service (token calls of api.campus-service.example): a plain
 * stand-in that lets the app's code run, not a sign-in service. It checks the student id and each
 * given password against campus.json and hands out random tokens kept in memory; the other parts
 * of the server ask it whose token a request carries.
 */

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import server.CampusServer.Req;
import server.CampusServer.Res;

import static server.CampusServer.detail;
import static server.CampusServer.halt;

final class TokenService implements CampusServer.Service {

    /** A token lives this long; after that it can still be refreshed. */
    static final long LIFETIME_MS = 12 * 3600_000L;

    /** Systems in the order their password errors are reported, with the query/form field. */
    private static final String[][] SYSTEMS = {
            {"education", "pwd_edu"}, {"information", "pwd_info"}, {"library", "pwd_lib"},
            {"sport", "pwd_sport"}, {"wifi", "pwd_wifi"}};

    static final class Session {
        final String sid;
        final Set<String> permissions = new LinkedHashSet<>();
        String token;
        String refresh;
        long issued;

        Session(String sid) {
            this.sid = sid;
        }
    }

    private final CampusServer server;
    private final Map<String, Session> byToken = new HashMap<>();

    TokenService(CampusServer server) {
        this.server = server;
    }

    @Override
    public Res handle(Req r) throws Exception {
        if (r.path.equals("/token")) {
            if (r.method.equals("GET")) return issue(r);
            if (r.method.equals("PUT")) return refresh(r);
            return Res.json(405, detail("method not allowed"));
        }
        if (r.path.equals("/token/update_permissions")) {
            if (!r.method.equals("PUT")) return Res.json(405, detail("method not allowed"));
            Session s = pair(r);
            s.permissions.addAll(check(server.students.get(s.sid), r.form));
            return reply(s);
        }
        return null;
    }

    /** GET /token/?sid=&device_iden=&binding_type=0&pwd_*= */
    private Res issue(Req r) throws Exception {
        String sid = r.query.get("sid");
        String device = r.query.get("device_iden");
        if (sid == null || sid.isEmpty() || device == null || device.isEmpty()) {
            return Res.json(400, detail("sid and device_iden are required"));
        }
        Session s = new Session(sid);
        s.permissions.addAll(check(server.students.get(sid), r.query));
        newTokens(s);
        return reply(s);
    }

    /** PUT /token/ with token and refresh_token: a new pair, the old token stops working. */
    private Res refresh(Req r) throws Exception {
        Session s = pair(r);
        byToken.remove(s.token);
        newTokens(s);
        return reply(s);
    }

    private Session pair(Req r) {
        Session s = byToken.get(r.param("token"));
        if (s == null || !s.refresh.equals(r.param("refresh_token"))) {
            throw halt(401, "token or refresh_token invalid");
        }
        return s;
    }

    /** The systems whose given password matches; 422 naming the first one that does not. */
    private Set<String> check(JSONObject student, Map<String, String> given) throws Exception {
        Set<String> ok = new LinkedHashSet<>();
        for (String[] system : SYSTEMS) {
            String pwd = given.get(system[1]);
            if (pwd == null || pwd.isEmpty()) continue;
            if (student == null || !pwd.equals(student.getJSONObject("passwords").optString(system[0], null))) {
                throw halt(422, system[0] + " password error");
            }
            ok.add(system[0]);
        }
        if (ok.isEmpty()) throw halt(422, "at least one password is required");
        return ok;
    }

    private void newTokens(Session s) {
        s.token = CampusServer.randomHex(20);
        s.refresh = CampusServer.randomHex(20);
        s.issued = System.currentTimeMillis();
        byToken.put(s.token, s);
    }

    private static Res reply(Session s) throws Exception {
        JSONObject perms = new JSONObject();
        for (String[] system : SYSTEMS) perms.put(system[0], s.permissions.contains(system[0]));
        return Res.json(200, new JSONObject().put("token", s.token).put("refresh_token", s.refresh)
                .put("permissions", perms).toString());
    }

    /** The session of the "Authorization: Token ..." header; 401 "invalid" or "expired" otherwise. */
    Session session(Req r) {
        String auth = r.header("Authorization");
        Session s = auth != null && auth.startsWith("Token ") ? byToken.get(auth.substring(6).trim()) : null;
        if (s == null) throw halt(401, "token invalid");
        if (System.currentTimeMillis() - s.issued > LIFETIME_MS) throw halt(401, "token expired");
        return s;
    }

    /** 400 with the given phrase unless the token holds the permission. */
    void require(Req r, String permission, String phrase) {
        if (!session(r).permissions.contains(permission)) throw halt(400, phrase);
    }
}
