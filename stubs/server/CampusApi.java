/*
 * Answers the campus and library calls by path from the server's in-memory data. handle sends each
 * known path to a method and returns null for any other path, so CampusServer's route goes on to
 * its next service. Most failures are reported by throwing the Halt that halt builds; the method
 * checks return a 405 reply instead. The settings and classroom calls need only a well-formed
 * signature. The other calls first look up the student from the token through server.student and
 * then check a permission of the session. Wi-Fi switches and loan renewals change the student's
 * JSON objects in place, so later calls see the change.
 */
package server;

/*
 * Replaces the campus API (api.campus.example: term settings, personal information, timetable,
 * Wi-Fi account, free classrooms) and the GPA and library service (api.ziqiang.net.cn: the three
 * GPA calls, loans and renewals), answering from campus.json and the caller's token.
 */

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import server.CampusServer.Req;
import server.CampusServer.Res;

import static server.CampusServer.detail;
import static server.CampusServer.halt;

final class CampusApi implements CampusServer.Service {

    private static final String EDU_ERROR = "educational system password error";
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE; // yyyyMMdd
    /** Days a renewal adds, and how often one loan may be renewed. */
    private static final int RENEW_DAYS = 30;
    private static final int MAX_RENEWALS = 1;

    private final CampusServer server;

    CampusApi(CampusServer server) {
        this.server = server;
    }

    @Override
    public Res handle(Req r) throws Exception {
        switch (r.path) {
            case "/settings":
                return settings(r);
            case "/information/basic": {
                JSONObject st = server.student(r);
                TokenService.Session s = server.tokens.session(r);
                if (!s.permissions.contains("education") && !s.permissions.contains("information")) {
                    throw halt(400, EDU_ERROR);
                }
                return ok(new JSONObject().put("name", st.getString("name")).put("college", st.getString("college")));
            }
            case "/information/detail": {
                JSONObject st = server.student(r);
                server.tokens.require(r, "information", "information system password error");
                JSONObject card = st.getJSONObject("card");
                return ok(new JSONObject().put("sid", st.getString("sid")).put("name", st.getString("name"))
                        .put("balance", card.getString("balance")).put("status", card.getString("status"))
                        .put("froze_status", card.getString("froze_status")));
            }
            case "/courses":
                return courses(r);
            case "/courses/gpa/normal":
            case "/courses/gpa/postgraduate":
            case "/courses/gpa/double_degree":
                return gpa(r);
            case "/wifi/status":
            case "/wifi/switch":
                return wifi(r);
            case "/classroom":
                return classroom(r);
            case "/book/borrow/current_record":
            case "/book/borrow/history_record":
            case "/book/borrow/renew":
                return books(r);
            default:
                return null;
        }
    }

    private static Res ok(Object json) {
        return Res.json(200, json.toString());
    }

    /** GET /settings/?name=a,b (signed, no token needed): the named term settings. */
    private Res settings(Req r) throws Exception {
        CampusServer.requireSignature(r);
        JSONObject term = server.data.getJSONObject("term");
        String names = r.query.get("name");
        JSONObject out = new JSONObject();
        for (Iterator<String> it = term.keys(); it.hasNext(); ) {
            String key = it.next();
            if (names == null || ("," + names + ",").contains("," + key + ",")) out.put(key, term.getString(key));
        }
        if (out.length() == 0) throw halt(400, "unknown setting name");
        return ok(out);
    }

    /** GET /courses/: every course of the student, with its time slots. */
    private Res courses(Req r) throws Exception {
        JSONObject st = server.student(r);
        server.tokens.require(r, "education", EDU_ERROR);
        JSONArray out = new JSONArray();
        JSONArray courses = st.getJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            JSONObject c = new JSONObject(courses.getJSONObject(i).toString());
            if (!c.has("college")) c.put("college", st.getString("college"));
            if (!c.has("major")) c.put("major", st.getString("major"));
            if (!c.has("lessons_time")) c.put("lessons_time", new JSONArray());
            out.put(c);
        }
        return ok(out);
    }

    // ---- grades ----

    /** Grade points on the university's scale. */
    private static double whuPoint(double g) {
        double[][] steps = {{90, 4.0}, {85, 3.7}, {82, 3.3}, {78, 3.0}, {75, 2.7}, {72, 2.3}, {68, 2.0}, {64, 1.5}, {60, 1.0}};
        for (double[] s : steps) if (g >= s[0]) return s[1];
        return 0;
    }

    /** Grade points on the plain 4-point scale used abroad. */
    private static double plainPoint(double g) {
        return g >= 90 ? 4 : g >= 80 ? 3 : g >= 70 ? 2 : g >= 60 ? 1 : 0;
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private interface Scale {
        double point(double grade);
    }

    /** gpa, counts, credit and credit-weighted average grade of the rows, plus their detail. */
    private static JSONObject summary(List<JSONObject> rows, Scale scale, boolean full) throws Exception {
        double credits = 0, points = 0, grades = 0, passedCredit = 0;
        int passed = 0;
        JSONArray detail = new JSONArray();
        for (JSONObject g : rows) {
            double credit = g.getDouble("credit"), grade = g.getDouble("grade");
            credits += credit;
            points += scale.point(grade) * credit;
            grades += grade * credit;
            if (grade >= 60) {
                passed++;
                passedCredit += credit;
            }
            JSONObject d = new JSONObject().put("identifier", g.getString("identifier")).put("name", g.getString("name"))
                    .put("course_type", g.getString("course_type")).put("year", g.getInt("year"))
                    .put("semester", g.getInt("semester")).put("credit", credit).put("grade", grade)
                    .put("grade_point", scale.point(grade));
            if (full) d.put("learning_type", g.getString("learning_type")).put("status", g.getString("status"));
            detail.put(d);
        }
        return new JSONObject().put("gpa", credits == 0 ? 0 : round2(points / credits))
                .put("total_courses", rows.size()).put("available_courses", passed)
                .put("total_credit", round2(passedCredit))
                .put("average_grade", credits == 0 ? 0 : round2(grades / credits)).put("detail", detail);
    }

    private Res gpa(Req r) throws Exception {
        JSONObject st = server.student(r);
        server.tokens.require(r, "education", EDU_ERROR);
        JSONArray all = st.getJSONArray("grades");
        List<JSONObject> major = new ArrayList<>(), minor = new ArrayList<>(), required = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (g.getString("learning_type").equals("辅修")) {
                minor.add(g);
            } else {
                major.add(g);
                if (g.getString("course_type").contains("必修")) required.add(g);
            }
        }
        if (r.path.endsWith("/normal")) return ok(summary(major, CampusApi::plainPoint, true));
        if (r.path.endsWith("/postgraduate")) {
            // Recommendation for postgraduate study counts required courses only; the estimated
            // chance grows with their GPA from 2.5 (none) to 4.0 (certain).
            JSONObject s = summary(required, CampusApi::whuPoint, false);
            double p = Math.max(0, Math.min(1, (s.getDouble("gpa") - 2.5) / 1.5));
            return ok(s.put("probability", String.format(Locale.ROOT, "%.2f", p)));
        }
        List<JSONObject> both = new ArrayList<>(major);
        both.addAll(minor);
        JSONObject total = summary(major, CampusApi::whuPoint, true);
        total.put("detail", summary(both, CampusApi::whuPoint, true).getJSONArray("detail"));
        JSONObject minorGpa = summary(minor, CampusApi::whuPoint, true);
        return ok(new JSONObject().put("total", total).put("minor", new JSONObject().put("gpa", minorGpa.getDouble("gpa"))));
    }

    // ---- Wi-Fi account ----

    /** GET /wifi/status/, POST /wifi/switch/ (status 1 resume, 0 pause). */
    private Res wifi(Req r) throws Exception {
        JSONObject st = server.student(r);
        server.tokens.require(r, "wifi", "sid does not exist or wrong password");
        JSONObject wifi = st.getJSONObject("wifi");
        if (r.path.equals("/wifi/switch")) {
            if (!r.method.equals("POST")) return Res.json(405, detail("method not allowed"));
            String status = r.param("status");
            if ("1".equals(status)) wifi.put("status", "resume");
            else if ("0".equals(status)) wifi.put("status", "pause");
            else throw halt(400, "unknown error: status must be 1 or 0");
        }
        return ok(new JSONObject().put("username", st.getString("sid")).put("type", wifi.getString("type"))
                .put("status", wifi.getString("status")));
    }

    // ---- free classrooms ----

    /**
     * GET /classroom/ (signed): for today, district -> building -> room -> 15 period flags
     * (0 free, 1 in use), from each room's busy spans. UTF-8 bytes with no charset named.
     */
    private Res classroom(Req r) throws Exception {
        CampusServer.requireSignature(r);
        int weekday = CampusServer.today().getDayOfWeek().getValue();
        JSONObject districts = server.data.getJSONObject("classrooms");
        JSONObject out = new JSONObject();
        for (Iterator<String> d = districts.keys(); d.hasNext(); ) {
            String district = d.next();
            if (district.startsWith("_")) continue;
            JSONObject buildings = districts.getJSONObject(district), outBuildings = new JSONObject();
            for (Iterator<String> b = buildings.keys(); b.hasNext(); ) {
                String building = b.next();
                JSONObject rooms = buildings.getJSONObject(building), outRooms = new JSONObject();
                for (Iterator<String> rm = rooms.keys(); rm.hasNext(); ) {
                    String room = rm.next();
                    int[] flags = new int[15];
                    JSONArray busy = rooms.getJSONArray(room);
                    for (int i = 0; i < busy.length(); i++) {
                        JSONArray span = busy.getJSONArray(i);
                        if (span.getInt(0) != 0 && span.getInt(0) != weekday) continue;
                        for (int p = span.getInt(1); p <= span.getInt(2); p++) flags[p - 1] = 1;
                    }
                    JSONArray a = new JSONArray();
                    for (int f : flags) a.put(f);
                    outRooms.put(room, a);
                }
                outBuildings.put(building, outRooms);
            }
            out.put(district, outBuildings);
        }
        return new Res(200, out.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    // ---- library loans ----

    private Res books(Req r) throws Exception {
        JSONObject st = server.student(r);
        server.tokens.require(r, "library", "library password error");
        JSONArray loans = st.getJSONArray("loans");
        if (r.path.endsWith("/current_record")) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < loans.length(); i++) {
                JSONObject l = loans.getJSONObject(i);
                out.put(new JSONObject().put("index", l.getInt("index")).put("name", l.getString("name"))
                        .put("should_return_date", l.getString("should_return_date")));
            }
            return ok(out);
        }
        if (r.path.endsWith("/history_record")) return ok(st.getJSONArray("history"));
        if (!r.method.equals("POST")) return Res.json(405, detail("method not allowed"));
        String indexes = r.param("books_index");
        if (indexes == null || indexes.trim().isEmpty()) throw halt(400, "books_index is required");
        JSONArray fail = new JSONArray(), success = new JSONArray();
        LocalDate today = CampusServer.today();
        for (String part : indexes.split(",")) {
            int index = CampusServer.toInt(part, -1);
            JSONObject loan = null;
            for (int i = 0; i < loans.length(); i++) {
                if (loans.getJSONObject(i).getInt("index") == index) loan = loans.getJSONObject(i);
            }
            if (loan == null) {
                fail.put(new JSONObject().put("name", "#" + part.trim()).put("fail_reason", "没有这条借阅记录"));
                continue;
            }
            // A loan is renewed only if its due date is not before today and its renewals count is
            // below MAX_RENEWALS. A renewal moves the due date on by RENEW_DAYS and raises the
            // count, so with MAX_RENEWALS at 1 a second request for the same index fails with the
            // second reason. An index that matches no loan, including an unparsable part that
            // toInt turns into -1, fails under the name "#" plus the trimmed part.
            LocalDate due = LocalDate.parse(loan.getString("should_return_date"), DAY);
            String reason = due.isBefore(today) ? "已超期，请先归还并缴纳滞纳金"
                    : loan.getInt("renewals") >= MAX_RENEWALS ? "已达到最大续借次数" : null;
            if (reason != null) {
                fail.put(new JSONObject().put("name", loan.getString("name")).put("fail_reason", reason));
            } else {
                loan.put("should_return_date", due.plusDays(RENEW_DAYS).format(DAY));
                loan.put("renewals", loan.getInt("renewals") + 1);
                success.put(new JSONObject().put("name", loan.getString("name")));
            }
        }
        return ok(new JSONObject().put("fail", fail).put("success", success));
    }
}
