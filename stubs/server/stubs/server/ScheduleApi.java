/*
 * Each signed-in doctor's reminders, medicine reminders, duty types and daily duties live in a
 * Book, made on that doctor's first request. Handlers registered through on run under this
 * object's lock after authentication, and a Refused thrown anywhere becomes an error response with
 * its status. Reminder and medicine-reminder updates copy the stored JSON, apply and check the
 * change on the copy, and only then copy its keys back, so a refused request leaves the record
 * unchanged. Duties are kept as one record per local day, and deleting a duty type removes its
 * details from every day. The static helpers for ids, lookups, dates, paging and sorting are also
 * used by QuestionnaireApi.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

/**
 * Stand-in for the calendar area of the health API (port 8866): the doctor's reminders (/api/Remind,
 * calendar and follow-up reminders alike), medicine reminders (/api/MedicineReminder), duty types
 * (/api/WatchType) and the duties of each day (/api/Watch). Everything is kept per signed-in doctor.
 * Also registers the questionnaire and coin areas, and holds the helpers the three share. Dates go
 * out as "yyyy-MM-dd'T'HH:mm:ss" (local time); dates coming in are read in the usual formats.
 */
public class ScheduleApi {
    static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String[] DATE_FORMATS = {ISO, "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd"};

    private StubServer s;
    private final Map<String, Book> books = new HashMap<>();

    /** One doctor's calendar; it starts with the three duty types every doctor has (the app's 104, 105, 106). */
    static class Book {
        final List<JSONObject> reminds = new ArrayList<>();
        final List<JSONObject> medicineReminds = new ArrayList<>();
        final List<JSONObject> watchTypes = new ArrayList<>();
        /** {Id, WatchDate, WatchDetail[{Id, WatchTime, WatchTypeId}]}, one per day. */
        final List<JSONObject> watches = new ArrayList<>();

        Book() {
            String[] names = {"门诊", "手术", "巡房"};
            for (int i = 0; i < names.length; i++) {
                try {
                    watchTypes.add(new JSONObject().put("Id", 104 + i).put("Name", names[i]));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** A request the server turns down with this status and message. */
    static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public void register(StubServer s) {
        this.s = s;
        s.addArea(this);
        on(s, this, "GET", "/api/Remind/GetList", this::reminds);
        on(s, this, "POST", "/api/Remind", this::addRemind);
        on(s, this, "PUT", "/api/Remind/(\\d+)", this::changeRemind);
        on(s, this, "DELETE", "/api/Remind/(\\d+)", this::deleteRemind);
        on(s, this, "POST", "/api/MedicineReminder", this::saveMedicineRemind);
        on(s, this, "PUT", "/api/MedicineReminder/(\\d+)", this::saveMedicineRemind);
        on(s, this, "GET", "/api/WatchType/GetList", r -> Response.ok(new JSONArray(book(r).watchTypes)));
        on(s, this, "POST", "/api/WatchType", this::addWatchType);
        on(s, this, "DELETE", "/api/WatchType/(\\d+)", this::deleteWatchType);
        on(s, this, "GET", "/api/Watch/GetList", this::watches);
        on(s, this, "POST", "/api/Watch", this::saveWatch);
        on(s, this, "PUT", "/api/Watch/(\\d+)", this::saveWatch);
        new QuestionnaireApi().register(s);
        new CoinApi().register(s);
    }

    /** A health-API route for a signed-in doctor, run under the area's lock; Refused becomes its status. */
    static void on(StubServer s, Object lock, String method, String path, StubServer.Handler h) {
        s.on(StubServer.HEALTH, method, path, s.auth(r -> {
            synchronized (lock) {
                try {
                    return h.handle(r);
                } catch (Refused e) {
                    return Response.error(e.status, e.getMessage());
                }
            }
        }));
    }

    private Book book(Request r) {
        return books.computeIfAbsent(r.account.id, k -> new Book());
    }

    // ---- reminders ----

    /** GET /api/Remind/GetList: [{Id, Title, RemindDateTime, Mode, RemindType, Extra, ...}], earliest first. */
    private Response reminds(Request r) {
        List<JSONObject> list = new ArrayList<>(book(r).reminds);
        list.sort(Comparator.comparing(o -> o.optString("RemindDateTime")));
        return Response.ok(new JSONArray(list));
    }

    /** POST /api/Remind {Title, RemindDateTime, Mode, RemindType, Extra}: 201 with the reminder. */
    private Response addRemind(Request r) throws Exception {
        JSONObject o = new JSONObject().put("Id", newId()).put("UserId", Integer.parseInt(r.account.id))
                .put("RemindType", 1).put("CreateTime", iso(System.currentTimeMillis()));
        applyRemind(o, r.json(), true);
        book(r).reminds.add(o);
        return Response.status(201, o);
    }

    /** PUT /api/Remind/{id} {Title, RemindDateTime, Mode, RemindType[, Extra]}: 201 (what SendVisitRemindActivity waits for). */
    private Response changeRemind(Request r) throws Exception {
        JSONObject o = find(book(r).reminds, r.group(1), "提醒不存在");
        JSONObject changed = new JSONObject(o.toString());
        applyRemind(changed, r.json(), false);
        for (String k : names(changed)) o.put(k, changed.get(k));
        return Response.status(201, o);
    }

    private void applyRemind(JSONObject o, JSONObject in, boolean create) throws Exception {
        if (create || in.has("Title")) {
            String title = in.optString("Title").trim();
            if (title.isEmpty()) throw new Refused(400, "提醒名称不能为空");
            o.put("Title", title);
        }
        if (create || in.has("RemindDateTime")) o.put("RemindDateTime", iso(date(in, "RemindDateTime")));
        if (in.has("Mode")) o.put("Mode", in.optString("Mode"));
        if (in.has("RemindType")) o.put("RemindType", in.optInt("RemindType", 1));
        // Kept as sent: the app posts Extra as JSON text and reads it back through JSONUtil, which parses text too.
        if (in.has("Extra")) o.put("Extra", in.get("Extra"));
    }

    /** DELETE /api/Remind/{id}: 200 with the deleted reminder. */
    private Response deleteRemind(Request r) throws Exception {
        JSONObject o = find(book(r).reminds, r.group(1), "提醒不存在");
        book(r).reminds.remove(o);
        return Response.ok(o);
    }

    /**
     * POST /api/MedicineReminder (201) and PUT /api/MedicineReminder/{id} (200), body {MedicineName, StartDate,
     * EndDate, Dose, Mode, takeMedicineCycle, MedicationCycles, MedicationCycleType, Extra}; an end before the
     * start is refused.
     */
    private Response saveMedicineRemind(Request r) throws Exception {
        boolean create = r.groups.length == 0;
        JSONObject old = create ? null : find(book(r).medicineReminds, r.group(1), "用药提醒不存在");
        JSONObject in = r.json();
        JSONObject o = create ? new JSONObject().put("Id", newId()).put("UserId", Integer.parseInt(r.account.id))
                .put("CreateTime", iso(System.currentTimeMillis())) : new JSONObject(old.toString());
        for (String k : names(in)) o.put(k, in.get(k));
        String name = o.optString("MedicineName").trim();
        if (name.isEmpty()) throw new Refused(400, "药品名称不能为空");
        long start = date(o, "StartDate");
        long end = date(o, "EndDate");
        if (end < start) throw new Refused(400, "结束日期不能早于开始日期");
        o.put("MedicineName", name).put("StartDate", iso(start)).put("EndDate", iso(end));
        if (create) {
            book(r).medicineReminds.add(o);
            return Response.status(201, o);
        }
        for (String k : names(o)) old.put(k, o.get(k));
        return Response.ok(old);
    }

    // ---- duties ----

    /** POST /api/WatchType {Name}: 201 {Id, Name}; an empty or already used name is refused. */
    private Response addWatchType(Request r) throws Exception {
        String name = r.json().optString("Name").trim();
        if (name.isEmpty()) throw new Refused(400, "值班类型名称不能为空");
        for (JSONObject t : book(r).watchTypes) {
            if (t.getString("Name").equals(name)) throw new Refused(400, "值班类型已存在");
        }
        JSONObject t = new JSONObject().put("Id", newId()).put("Name", name);
        book(r).watchTypes.add(t);
        return Response.status(201, t);
    }

    /** DELETE /api/WatchType/{id}: 200 {Id, Name}; the duties of that type go with it. */
    private Response deleteWatchType(Request r) throws Exception {
        Book b = book(r);
        JSONObject t = find(b.watchTypes, r.group(1), "值班类型不存在");
        b.watchTypes.remove(t);
        for (JSONObject w : b.watches) {
            JSONArray kept = new JSONArray();
            JSONArray details = w.getJSONArray("WatchDetail");
            for (int i = 0; i < details.length(); i++) {
                if (details.getJSONObject(i).getInt("WatchTypeId") != t.getInt("Id")) kept.put(details.get(i));
            }
            w.put("WatchDetail", kept);
        }
        return Response.ok(t);
    }

    /** GET /api/Watch/GetList: [{Id, WatchDate, WatchDetail[{Id, WatchTime, WatchTypeId, WatchType{Id, Name}}]}]. */
    private Response watches(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject w : book(r).watches) out.put(watchJson(book(r), w));
        return Response.ok(out);
    }

    /**
     * POST /api/Watch and PUT /api/Watch/{id}, body {WatchDate, WatchDetail[{[Id,] WatchTime 1 morning, 2
     * afternoon, 3 all day, WatchTypeId}]}: the day's duties are replaced. A day holds one record, so a POST
     * for a day that has one changes that record (200) instead of adding one (201). Detail ids that the
     * record already holds are kept; other details get new ids.
     */
    private Response saveWatch(Request r) throws Exception {
        Book b = book(r);
        JSONObject in = r.json();
        JSONObject w = null;
        if (r.groups.length > 0) {
            w = find(b.watches, r.group(1), "值班记录不存在");
            if (in.has("WatchDate")) w.put("WatchDate", dayStart(date(in, "WatchDate")));
        } else {
            String day = dayStart(date(in, "WatchDate"));
            for (JSONObject x : b.watches) if (x.getString("WatchDate").equals(day)) w = x;
            if (w == null) w = new JSONObject().put("Id", newId()).put("WatchDate", day).put("WatchDetail", new JSONArray());
        }
        Set<String> oldIds = new HashSet<>();
        JSONArray old = w.getJSONArray("WatchDetail");
        for (int i = 0; i < old.length(); i++) oldIds.add(old.getJSONObject(i).getString("Id"));
        JSONArray details = new JSONArray();
        JSONArray given = in.optJSONArray("WatchDetail");
        Set<Integer> types = new HashSet<>();
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject d = given.getJSONObject(i);
            int type = d.optInt("WatchTypeId", -1);
            int time = d.optInt("WatchTime", 0);
            if (findOrNull(b.watchTypes, String.valueOf(type)) == null) throw new Refused(400, "值班类型不存在");
            if (time < 1 || time > 3) throw new Refused(400, "值班时间不正确");
            if (!types.add(type)) throw new Refused(400, "值班类型重复");
            String id = d.optString("Id");
            details.put(new JSONObject().put("Id", oldIds.remove(id) ? Integer.parseInt(id) : newId())
                    .put("WatchTime", time).put("WatchTypeId", type));
        }
        w.put("WatchDetail", details);
        boolean created = !b.watches.contains(w);
        if (created) b.watches.add(w);
        return Response.status(created ? 201 : 200, watchJson(b, w));
    }

    private JSONObject watchJson(Book b, JSONObject w) throws JSONException {
        JSONObject out = new JSONObject(w.toString());
        JSONArray details = out.getJSONArray("WatchDetail");
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            d.put("WatchType", findOrNull(b.watchTypes, d.getString("WatchTypeId")));
        }
        return out;
    }

    // ---- shared helpers ----

    private int newId() {
        return Integer.parseInt(s.newId());
    }

    static JSONObject find(List<JSONObject> list, String id, String notFound) throws Refused {
        JSONObject o = findOrNull(list, id);
        if (o == null) throw new Refused(404, notFound);
        return o;
    }

    static JSONObject findOrNull(List<JSONObject> list, String id) {
        for (JSONObject o : list) if (o.optString("Id").equals(id)) return o;
        return null;
    }

    static List<String> names(JSONObject o) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    /** The date under key in any of the usual formats (or epoch milliseconds); refused when absent or unreadable. */
    static long date(JSONObject o, String key) throws Refused {
        Long t = parseTime(o.optString(key));
        if (t == null) throw new Refused(400, key + " 格式不正确");
        return t;
    }

    static Long parseTime(String text) {
        String t = text == null ? "" : text.trim().replaceFirst("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1")
                .replaceFirst("(T.*)(Z|[+-]\\d\\d:\\d\\d)$", "$1");
        if (t.matches("\\d{10,}")) return Long.parseLong(t);
        for (String p : DATE_FORMATS) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(t, pos);
            if (d != null && pos.getIndex() == t.length()) return d.getTime();
        }
        return null;
    }

    static String iso(long time) {
        return new SimpleDateFormat(ISO, Locale.US).format(new Date(time));
    }

    /** The local day of time as "yyyy-MM-dd'T'00:00:00". */
    static String dayStart(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US).format(new Date(time));
    }

    /** The OData window $skip/$top of a list (all of it when they are absent). */
    static <T> List<T> page(List<T> list, Request r) {
        int skip = Math.max(0, toInt(r.param("$skip"), 0));
        int top = Math.max(0, toInt(r.param("$top"), Integer.MAX_VALUE));
        int from = Math.min(skip, list.size());
        return new ArrayList<>(list.subList(from, (int) Math.min((long) from + top, list.size())));
    }

    /** Sorts by CreateTime then Id, newest first unless $orderby asks for "asc". */
    static void byCreateTime(List<JSONObject> list, Request r) {
        Comparator<JSONObject> c = Comparator.comparing((JSONObject o) -> o.optString("CreateTime"))
                .thenComparingLong(o -> o.optLong("Id"));
        list.sort(r.param("$orderby").toLowerCase(Locale.US).contains("asc") ? c : c.reversed());
    }

    static int toInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
