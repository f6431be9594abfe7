package server;

/*
 * Replaces the study-mode service (api.campus-service.example/study_mode/..., and the older
 * study-timer receiver /zixi_timer/rcv_time/) and the library's study-room booking service
 * (api.studyroom.example/meeting_room/...). Study minutes start from campus.json; study tokens,
 * timer totals and bookings live in memory.
 */

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.CampusServer.Req;
import server.CampusServer.Res;

import static server.CampusServer.detail;
import static server.CampusServer.halt;

final class StudyServices implements CampusServer.Service {

    private final CampusServer server;
    /** sid -> the study token of the session it started last. */
    private final Map<String, String> studyTokens = new HashMap<>();
    /** sid -> milliseconds reported to the study timer. */
    private final Map<String, Long> timer = new HashMap<>();
    /** "room|yyyy-MM-dd|time" -> sid of the holder; "room|*|time" is held every day by the staff. */
    private final Map<String, String> bookings = new HashMap<>();
    private final JSONObject rooms;

    StudyServices(CampusServer server) throws Exception {
        this.server = server;
        rooms = server.data.getJSONObject("study_rooms");
        JSONArray standing = rooms.getJSONArray("standing");
        for (int i = 0; i < standing.length(); i++) {
            JSONObject s = standing.getJSONObject(i);
            bookings.put(s.getInt("room") + "|*|" + s.getString("time"), "staff");
        }
    }

    @Override
    public Res handle(Req r) throws Exception {
        if (r.path.equals("/zixi_timer/rcv_time")) return timer(r);
        if (!r.path.startsWith("/study_mode/") && !r.path.startsWith("/meeting_room/")) return null;
        CampusServer.requireSignature(r);
        JSONObject st = server.student(r);
        String sid = st.getString("sid");
        switch (r.path) {
            case "/study_mode/start": {
                String token = CampusServer.randomHex(16);
                studyTokens.put(sid, token);
                String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                return Res.json(200, new JSONObject().put("study_token", token).put("start_time", now).toString());
            }
            case "/study_mode/submit":
                return submit(r, st);
            case "/study_mode/status":
                return Res.json(200, new JSONObject().put("total_time", st.getInt("study_minutes"))
                        .put("ratio", ratio(st)).toString());
            case "/meeting_room/status":
            case "/meeting_room/book":
            case "/meeting_room/cancel":
                server.tokens.require(r, "library", "library password error");
                return room(r, sid);
            default:
                return null;
        }
    }

    /**
     * POST /study_mode/submit/: the study token must be the one last started, and checksum the
     * sha256 hex of "z" + sid + "s" + study_token + "w" + duration + "d" (403 otherwise). Adds
     * the minutes; the study token is then used up.
     */
    private Res submit(Req r, JSONObject st) throws Exception {
        String sid = st.getString("sid");
        String token = r.param("study_token"), duration = r.param("duration"), checksum = r.param("checksum");
        if (token == null || !token.equals(studyTokens.get(sid))) throw halt(403, "study token invalid");
        if (duration == null || !sha256("z" + sid + "s" + token + "w" + duration + "d").equals(checksum)) {
            throw halt(403, "checksum error");
        }
        double minutes;
        try {
            minutes = Double.parseDouble(duration);
        } catch (NumberFormatException e) {
            throw halt(400, "duration must be a number of minutes");
        }
        if (!(minutes >= 0 && minutes <= 24 * 60)) throw halt(400, "duration out of range");
        studyTokens.remove(sid);
        st.put("study_minutes", st.getInt("study_minutes") + (int) Math.round(minutes));
        return Res.json(200, new JSONObject().put("total_time", st.getInt("study_minutes")).toString());
    }

    /** Share (0-100) of the other students, and the peers in the data, who studied less. */
    private double ratio(JSONObject st) throws Exception {
        List<Integer> others = new ArrayList<>();
        for (JSONObject o : server.students.values()) if (o != st) others.add(o.getInt("study_minutes"));
        JSONArray peers = server.data.getJSONObject("study_mode").getJSONArray("peer_minutes");
        for (int i = 0; i < peers.length(); i++) others.add(peers.getInt(i));
        int mine = st.getInt("study_minutes"), less = 0;
        for (int m : others) if (m < mine) less++;
        return others.isEmpty() ? 100 : Math.round(10000.0 * less / others.size()) / 100.0;
    }

    /** POST /zixi_timer/rcv_time/ form student_id, zixi_time: adds to that student's timer total. */
    private Res timer(Req r) throws Exception {
        String sid = server.student(r).getString("sid");
        if (!sid.equals(r.param("student_id"))) throw halt(400, "student_id does not match the token");
        long ms = CampusServer.toInt(String.valueOf(r.param("zixi_time")), -1);
        if (ms < 0) throw halt(400, "zixi_time must be a number");
        timer.merge(sid, ms, Long::sum);
        return Res.json(200, new JSONObject().put("student_id", sid).put("zixi_time", timer.get(sid)).toString());
    }

    // ---- study rooms ----

    private Res room(Req r, String sid) throws Exception {
        LocalDate date;
        try {
            date = LocalDate.of(CampusServer.toInt(String.valueOf(r.query.get("year")), -1),
                    CampusServer.toInt(String.valueOf(r.query.get("month")), -1),
                    CampusServer.toInt(String.valueOf(r.query.get("day")), -1));
        } catch (DateTimeException e) {
            throw halt(400, "unknown error: year, month and day must give a date");
        }
        JSONArray slots = rooms.getJSONArray("slots");
        if (r.path.endsWith("/status")) {
            JSONArray out = new JSONArray(), areas = rooms.getJSONArray("areas");
            for (int i = 0; i < areas.length(); i++) {
                JSONObject area = areas.getJSONObject(i);
                JSONArray list = new JSONArray();
                for (int n = 1; n <= area.getInt("rooms"); n++) {
                    int id = area.getInt("area_id") * 100 + n;
                    JSONArray status = new JSONArray();
                    for (int s = 0; s < slots.length(); s++) {
                        status.put(holder(id, date, slots.getString(s)) == null ? "empty" : "booked");
                    }
                    list.put(new JSONObject().put("id", id).put("name", area.getString("name") + n).put("status", status));
                }
                out.put(new JSONObject().put("area_id", area.getInt("area_id")).put("rooms", list));
            }
            return Res.json(200, out.toString());
        }
        if (!r.method.equals("POST")) return Res.json(405, detail("method not allowed"));
        int room = CampusServer.toInt(String.valueOf(r.query.get("roomid")), -1);
        String time = String.valueOf(r.query.get("time")).replace(":", "");
        if (time.length() == 3) time = "0" + time;
        String key = room + "|" + date + "|" + time;
        if (r.path.endsWith("/cancel")) {
            if (!sid.equals(bookings.get(key))) return Res.json(200, detail("not yours"));
            bookings.remove(key);
            return Res.json(200, detail("success"));
        }
        if (!knownRoom(room) || !slots.toString().contains("\"" + time + "\"")) {
            return Res.json(200, detail("unknown error: no such room or time"));
        }
        if (date.isBefore(CampusServer.today())) return Res.json(200, detail("unknown error: the date has passed"));
        if (holder(room, date, time) != null) return Res.json(200, detail("have been booked"));
        for (Map.Entry<String, String> b : bookings.entrySet()) {
            String day = b.getKey().split("\\|")[1];
            if (b.getValue().equals(sid) && !LocalDate.parse(day).isBefore(CampusServer.today())) {
                return Res.json(200, detail("repeat reservation"));
            }
        }
        bookings.put(key, sid);
        return Res.json(200, detail("success"));
    }

    private String holder(int room, LocalDate date, String time) {
        String h = bookings.get(room + "|" + date + "|" + time);
        return h != null ? h : bookings.get(room + "|*|" + time);
    }

    private boolean knownRoom(int room) throws Exception {
        JSONArray areas = rooms.getJSONArray("areas");
        for (int i = 0; i < areas.length(); i++) {
            int area = areas.getJSONObject(i).getInt("area_id");
            if (room / 100 == area && room % 100 >= 1 && room % 100 <= areas.getJSONObject(i).getInt("rooms")) return true;
        }
        return false;
    }

    private static String sha256(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
