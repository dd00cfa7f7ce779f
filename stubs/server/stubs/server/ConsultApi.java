package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the health server's consultations (port 8866: /api/Consulting, /api/ReplyConsulting,
 * the main screen's /api/HomePage and /api/UnreadCount) and for the IM server's messages (port
 * 8855: /api/Message), which land in a consultation: a consultation's Id is also its SessionId.
 * Each signed-in doctor gets seven seed consultations from the seed patients on first use (see the README).
 * Statuses: 1 waiting for a reply, 2 replied, 4 finished, 8 refused, 16 overtime (an urgent one
 * not answered before UrgentExpirationTime). An urgent (ServiceType 8) consultation is a paid
 * single answer: the doctor's reply finishes it.
 */
public class ConsultApi {
    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /** Service type to the visit list's category, in the visit list's row order after FAQ (1) and duty (8). */
    private static final int[][] CATEGORIES = {{1, 0}, {8, 0}, {15, 8}, {9, 4}, {3, 2}, {13, 1}};

    private final PatientApi patients;
    private StubServer s;
    private final List<Consult> consults = new ArrayList<>();

    static class Consult {
        String id, doctor, patientId, problem, typeName, price;
        int ctype, serviceType, status = 1, typeId, doctorUnread, patientUnread, replyTimes;
        Integer replyHours;
        long created, updated, expires;
        final JSONArray attachments = new JSONArray();
        final List<JSONObject> replies = new ArrayList<>();
    }

    ConsultApi(PatientApi patients) {
        this.patients = patients;
    }

    public void register(StubServer s) {
        this.s = s;
        s.addArea(this);
        s.on(StubServer.HEALTH, "GET", "/api/Consulting/GetList/?", patients.guard(s.auth(this::list)));
        s.on(StubServer.HEALTH, "GET", "/api/Consulting/(\\d+)/?", patients.guard(s.auth(this::detail)));
        s.on(StubServer.HEALTH, "POST", "/api/ReplyConsulting/?", patients.guard(s.auth(this::reply)));
        s.on(StubServer.HEALTH, "GET", "/api/HomePage/?", patients.guard(s.auth(this::homePage)));
        s.on(StubServer.HEALTH, "GET", "/api/UnreadCount/?", patients.guard(s.auth(this::unreadCount)));
        s.on(StubServer.IM, "POST", "/api/Message/SendMessage/?", patients.guard(s.auth(this::sendMessage)));
        s.on(StubServer.IM, "POST", "/api/Message/MassSessionMessage/?", patients.guard(s.auth(this::massMessage)));
    }

    // ---- data ----

    /** The signed-in doctor's consultations (seeded on first use), with overdue urgent ones marked overtime. */
    private List<Consult> mine(StubServer.Account a) throws JSONException {
        patients.book(a);
        long now = System.currentTimeMillis();
        List<Consult> out = new ArrayList<>();
        for (Consult c : consults) {
            if (!c.doctor.equals(a.id)) continue;
            if (c.serviceType == 8 && c.status == 1 && c.expires > 0 && c.expires < now) {
                c.status = 16;
                c.updated = c.expires;
            }
            out.add(c);
        }
        return out;
    }

    private Consult find(StubServer.Account a, String id) throws JSONException {
        for (Consult c : mine(a)) if (c.id.equals(id.trim())) return c;
        return null;
    }

    /** The seed consultations of a doctor whose book PatientApi is making. */
    void seed(StubServer.Account a) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject doctor = PatientApi.person(a);
        Consult c = add(a, "20001", 1, 8, "昨晚开始发烧39℃，伴有咳嗽、胸痛，吃了退烧药效果不明显，需要马上去急诊吗？", now - 30 * MINUTE);
        c.price = "50.00";
        c.replyHours = 6;
        c.expires = c.created + 6 * HOUR;
        c.doctorUnread = 1;
        c = add(a, "20002", 1, 4, "最近血压偏高，早上量有150/95，头有点晕，需要调整用药吗？", now - 2 * DAY);
        addSeedReply(c, doctor, "建议低盐饮食，每天早晚各测一次血压并记录，原来的药继续服用，一周后把记录发给我。", c.created + 2 * HOUR);
        addSeedReply(c, patients.person("20002"), "好的医生，这几天血压在140/90左右，还需要加药吗？", now - 3 * HOUR);
        c.status = 2;
        c.replyTimes = 1;
        c.doctorUnread = 1;
        c = add(a, "20003", 2, 2, "体检血常规白细胞偏低（3.6×10^9/L），需要复查或者治疗吗？", now - 5 * HOUR);
        c.typeId = 1;
        c.typeName = "血常规";
        c.doctorUnread = 1;
        c = add(a, "20004", 1, 1, "您好医生，我经常失眠，晚上要一两个小时才能睡着，有什么好的建议吗？", now - DAY);
        c.doctorUnread = 1;
        c = add(a, "20001", 1, 2, "咽喉痛三天，吞咽时更明显，需要吃消炎药吗？", now - 40 * DAY);
        addSeedReply(c, doctor, "考虑急性咽炎，多喝温水，可以含服西瓜霜含片；如果发热超过38.5℃请来医院就诊。", c.created + 3 * HOUR);
        c.status = 4;
        c.replyTimes = 1;
        c = add(a, "20004", 1, 2, "右膝关节运动后疼痛一个月，上下楼梯时明显，需要拍片检查吗？", now - 8 * HOUR);
        c.doctorUnread = 1;
        c = add(a, "20003", 1, 8, "孕12周，今天早上有少量出血，伴轻微腹痛，需要马上去医院吗？", now - 20 * MINUTE);
        c.price = "80.00";
        c.replyHours = 2;
        c.expires = c.created + 2 * HOUR;
        c.doctorUnread = 1;
    }

    private Consult add(StubServer.Account a, String patientId, int ctype, int serviceType, String problem, long created) {
        Consult c = new Consult();
        c.id = s.newId();
        c.doctor = a.id;
        c.patientId = patientId;
        c.ctype = ctype;
        c.serviceType = serviceType;
        c.problem = problem;
        c.created = c.updated = created;
        consults.add(c);
        return c;
    }

    private void addSeedReply(Consult c, JSONObject author, String text, long at) throws JSONException {
        c.replies.add(replyJson(c, author, text, false, new JSONArray(), at));
        c.updated = at;
    }

    private JSONObject replyJson(Consult c, JSONObject author, String text, boolean refuse, JSONArray attachments, long at) throws JSONException {
        Object authorId = number(author.getString("Id"));
        return new JSONObject().put("Id", Long.parseLong(s.newId())).put("ConsultingId", Long.parseLong(c.id)).put("Description", text)
                .put("IsRefuse", refuse).put("CreateTime", ScheduleApi.iso(at)).put("Creator", author).put("CreatorId", authorId)
                .put("Owner", author).put("OwnerId", authorId).put("Attachment", attachments);
    }

    /** An id as a JSON number when it is one, else as text. */
    private static Object number(String id) {
        return id.matches("\\d{1,18}") ? (Object) Long.parseLong(id) : id;
    }

    /** The row the lists return; the detail adds Price, ReplyTime, ServicePriceType and ReplyConsultings. */
    private JSONObject json(Consult c, boolean detail) throws JSONException {
        JSONObject last = c.replies.isEmpty() ? null : c.replies.get(c.replies.size() - 1);
        boolean replied = c.replyTimes > 0;
        JSONObject o = new JSONObject().put("Id", Long.parseLong(c.id)).put("SessionId", c.id).put("CType", c.ctype)
                .put("ServiceType", c.serviceType).put("ConsultingStatus", c.status).put("ProblemDescription", c.problem)
                .put("CreateTime", ScheduleApi.iso(c.created)).put("UpdateTime", ScheduleApi.iso(c.updated))
                .put("HasReply", replied).put("IsReply", replied).put("DoctorUnReadCount", c.doctorUnread)
                .put("PatientUnReadCount", c.patientUnread).put("DoctorReplyTimes", c.replyTimes)
                .put("UrgentExpirationTime", c.expires > 0 ? ScheduleApi.iso(c.expires) : JSONObject.NULL)
                .put("Price", c.price == null ? "0.00" : c.price).put("OwnerId", number(c.patientId))
                .put("Owner", patients.person(c.patientId)).put("Attachment", c.attachments)
                .put("LastReply", last == null ? JSONObject.NULL : last);
        if (c.ctype == 2) o.put("ConsultingTypeId", c.typeId).put("ConsultingTypeName", c.typeName);
        if (detail) {
            o.put("ReplyTime", c.replyHours == null ? JSONObject.NULL : c.replyHours).put("ServicePriceType", 0)
                    .put("ReplyConsultings", new JSONArray(c.replies));
        }
        return o;
    }

    private static boolean open(Consult c) {
        return c.status == 1 || c.status == 2;
    }

    /** Adds the doctor's reply; a refusal (urgent only) refuses it, any reply to an urgent one finishes it. */
    private JSONObject addReply(StubServer.Account a, Consult c, String text, boolean refuse, JSONArray attachments) throws JSONException {
        check(c, text, refuse, attachments);
        long now = System.currentTimeMillis();
        JSONObject r = replyJson(c, PatientApi.person(a), text, refuse, attachments, now);
        c.replies.add(r);
        c.replyTimes++;
        c.patientUnread++;
        c.doctorUnread = 0;
        c.updated = now;
        c.status = refuse ? 8 : c.serviceType == 8 ? 4 : 2;
        return r;
    }

    private static void check(Consult c, String text, boolean refuse, JSONArray attachments) {
        if (!open(c)) throw new IllegalArgumentException("该问诊已结束，不能再回复");
        if (refuse && c.serviceType != 8) throw new IllegalArgumentException("只有加急问诊可以拒绝");
        if (text.trim().isEmpty() && attachments.length() == 0) throw new IllegalArgumentException("回复内容不能为空");
    }

    /** Attachments as kept: each needs a Url and a numeric AttachmentType; an Extra sent as JSON text is kept as an object. */
    private JSONArray attachments(JSONArray in) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject f = in.optJSONObject(i);
            if (f == null || f.optString("Url", "").trim().isEmpty()) throw new IllegalArgumentException("附件没有Url");
            JSONObject kept = PatientApi.copy(f).put("Id", Long.parseLong(s.newId()));
            try {
                kept.put("AttachmentType", Integer.parseInt(f.optString("AttachmentType", "").trim()));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("附件类型无效");
            }
            Object extra = f.opt("Extra");
            if (extra instanceof String && ((String) extra).trim().startsWith("{")) kept.put("Extra", new JSONObject((String) extra));
            out.put(kept);
        }
        return out;
    }

    /** A doctor's consultations as their detail shows them, with all replies: what the server keeps. */
    public List<JSONObject> consultations(String doctorId) throws JSONException {
        synchronized (patients) {
            List<JSONObject> out = new ArrayList<>();
            for (Consult c : consults) if (c.doctor.equals(doctorId)) out.add(json(c, true));
            return out;
        }
    }

    // ---- consultations ----

    /** GET /api/Consulting/GetList?userId=&$filter&$orderby&$skip&$top&$count: {Items:[...], Count}. */
    private StubServer.Response list(StubServer.Request r) throws Exception {
        String owner = r.param("userId").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (Consult c : mine(r.account)) {
            if (owner.isEmpty() || owner.equals(c.patientId)) rows.add(json(c, false));
        }
        rows = ConsultQuery.select(rows, r);
        return StubServer.Response.ok(new JSONObject().put("Items", new JSONArray(ScheduleApi.page(rows, r))).put("Count", rows.size()));
    }

    /** GET /api/Consulting/{id}: the consultation with all its replies; the doctor has now read it. */
    private StubServer.Response detail(StubServer.Request r) throws Exception {
        Consult c = find(r.account, r.group(1));
        if (c == null) return StubServer.Response.error(404, "问诊不存在");
        c.doctorUnread = 0;
        return StubServer.Response.ok(json(c, true));
    }

    /** POST /api/ReplyConsulting {ConsultingId, Description, IsRefuse, Attachment[{Url, Extra, AttachmentType}]}: 201 with the reply. */
    private StubServer.Response reply(StubServer.Request r) throws Exception {
        JSONObject in = r.json();
        Consult c = find(r.account, in.optString("ConsultingId", ""));
        if (c == null) return StubServer.Response.error(404, "问诊不存在");
        JSONObject reply = addReply(r.account, c, in.optString("Description", "").trim(), in.optBoolean("IsRefuse", false),
                attachments(in.optJSONArray("Attachment")));
        return StubServer.Response.status(201, reply);
    }

    /**
     * GET /api/HomePage: the visit list's previews, the newest open consultation per service type:
     * {Urgent|Vip|Free|New}Consulting (its question), ...Creator (the patient's name), ...CreateTime;
     * Faq and FaqCreateTime: the newest question of the doctor's FAQ.
     */
    private StubServer.Response homePage(StubServer.Request r) throws Exception {
        JSONObject o = s.area(CircleFaqApi.class).latest(r);
        String[] names = {"Urgent", "Vip", "Free", "New"};
        int[] types = {8, 4, 2, 1};
        List<Consult> mine = mine(r.account);
        for (int i = 0; i < types.length; i++) {
            Consult newest = null;
            for (Consult c : mine) {
                if (c.serviceType == types[i] && open(c) && (newest == null || c.created > newest.created)) newest = c;
            }
            o.put(names[i] + "Consulting", newest == null ? JSONObject.NULL : newest.problem);
            o.put(names[i] + "ConsultingCreator", newest == null ? JSONObject.NULL : patients.person(newest.patientId).getString("DisplayName"));
            o.put(names[i] + "ConsultingCreateTime", newest == null ? JSONObject.NULL : ScheduleApi.iso(newest.created));
        }
        return StubServer.Response.ok(o);
    }

    /**
     * GET /api/UnreadCount: one row per visit-list category in its order (1 FAQ, 8 duty, 15 urgent,
     * 9 VIP, 3 normal, 13 new account): {Category, ServiceType, Count, ConsultingCount,
     * ResultFeedbackCount}, the doctor's unread replies in open consultations (CType 2 are results).
     */
    private StubServer.Response unreadCount(StubServer.Request r) throws Exception {
        List<Consult> mine = mine(r.account);
        JSONArray out = new JSONArray();
        for (int[] cat : CATEGORIES) {
            int consulting = 0, feedback = 0;
            for (Consult c : mine) {
                if (cat[1] == 0 || c.serviceType != cat[1] || !open(c)) continue;
                if (c.ctype == 2) feedback += c.doctorUnread;
                else consulting += c.doctorUnread;
            }
            out.put(new JSONObject().put("Category", cat[0]).put("ServiceType", cat[1]).put("Count", consulting + feedback)
                    .put("ConsultingCount", consulting).put("ResultFeedbackCount", feedback));
        }
        return StubServer.Response.ok(out);
    }

    // ---- IM messages ----

    /** A chat message as a reply: [text, attachments]. Types: 1 text, 2 voice, 3 picture, 4 file, others their text. */
    private Object[] asReply(String type, String content) throws JSONException {
        JSONArray files = new JSONArray();
        if (type.equals("1")) return new Object[]{content, files};
        JSONObject o;
        try {
            o = new JSONObject(content);
        } catch (JSONException e) {
            return new Object[]{content, files};
        }
        switch (type) {
            case "2":
                files.put(new JSONObject().put("Url", o.optString("AudioUrl")).put("AttachmentType", 1)
                        .put("Extra", new JSONObject().put("length", o.optInt("AudioLenth"))));
                return new Object[]{"", attachments(files)};
            case "3":
                files.put(new JSONObject().put("Url", o.optString("ImageUrl")).put("Thumbnail", o.optString("ThumbnailUrl"))
                        .put("AttachmentType", 5));
                return new Object[]{"", attachments(files)};
            case "4":
                return new Object[]{o.optString("FileUrl"), files};
            default:
                return new Object[]{o.optString("Content", content), files};
        }
    }

    private JSONObject deliver(StubServer.Account a, Consult c, String type, String content) throws JSONException {
        Object[] reply = asReply(type, content);
        JSONObject kept = addReply(a, c, (String) reply[0], false, (JSONArray) reply[1]);
        return kept.put("SessionId", c.id).put("MessageType", type).put("Content", content);
    }

    private static String type(JSONObject in) {
        String type = in.optString("MessageType", "1").trim();
        if (!type.matches("\\d+")) throw new IllegalArgumentException("MessageType无效");
        return type;
    }

    /** POST /api/Message/SendMessage {SessionId, Content, MessageType}: 201 {Id, SessionId, Content, MessageType, CreateTime}. */
    private StubServer.Response sendMessage(StubServer.Request r) throws Exception {
        JSONObject in = r.json();
        Consult c = find(r.account, in.optString("SessionId", ""));
        if (c == null) return StubServer.Response.error(404, "会话不存在");
        JSONObject m = deliver(r.account, c, type(in), in.optString("Content", ""));
        return StubServer.Response.status(201, new JSONObject().put("Id", m.get("Id")).put("SessionId", c.id)
                .put("Content", m.get("Content")).put("MessageType", m.get("MessageType")).put("CreateTime", m.get("CreateTime")));
    }

    /** POST /api/Message/MassSessionMessage {SessionIds[], Content, MessageType}: all or none; {Ids[], CreateTime}. */
    private StubServer.Response massMessage(StubServer.Request r) throws Exception {
        JSONObject in = r.json();
        JSONArray ids = in.optJSONArray("SessionIds");
        if (ids == null || ids.length() == 0) return StubServer.Response.error(400, "没有选择会话");
        String type = type(in), content = in.optString("Content", "");
        Object[] reply = asReply(type, content);
        List<Consult> targets = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            Consult c = find(r.account, ids.optString(i));
            if (c == null) return StubServer.Response.error(404, "会话不存在: " + ids.optString(i));
            check(c, (String) reply[0], false, (JSONArray) reply[1]);
            if (!targets.contains(c)) targets.add(c);
        }
        JSONArray out = new JSONArray();
        String at = null;
        for (Consult c : targets) {
            JSONObject m = deliver(r.account, c, type, content);
            out.put(m.get("Id"));
            at = m.getString("CreateTime");
        }
        return StubServer.Response.ok(new JSONObject().put("Ids", out).put("CreateTime", at));
    }
}
