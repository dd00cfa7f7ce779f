package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the patient side of the two servers, which this doctor app only reads: the
 * patients (health API /api/Account/Patient, /api/Member/List, /api/CaseLibrary) and each
 * doctor's contacts and labels (IM API /api/Contact, /api/Label). Patients are shared; contacts,
 * labels and case records are kept per signed-in doctor, and each doctor starts with the four seed
 * patients as contacts. Consultations and chat messages are in {@link ConsultApi}.
 */
public class PatientApi {
    private StubServer s;
    /** Patients by id, in seed order. */
    private final Map<String, JSONObject> patients = new LinkedHashMap<>();
    /** Each doctor's book, by account id. */
    private final Map<String, Book> books = new HashMap<>();
    private ConsultApi consults;

    /** One doctor's contacts, labels and case records. */
    static class Book {
        final Map<String, Contact> contacts = new LinkedHashMap<>();
        final Map<String, Label> labels = new LinkedHashMap<>();
        final List<JSONObject> cases = new ArrayList<>();
    }

    static class Contact {
        String id, patientId, comment = "";
        int memberStatus;
    }

    static class Label {
        String id, name;
        long created = System.currentTimeMillis();
        final List<String> contactIds = new ArrayList<>();
    }

    public void register(StubServer s) throws Exception {
        this.s = s;
        s.addArea(this);
        seedPatient("20001", "张三", 1, "1980-05-12T00:00:00", "13800000001");
        seedPatient("20002", "李四", 1, "1972-11-03T00:00:00", "13800000002");
        seedPatient("20003", "王芳", 2, "1990-02-20T00:00:00", "13800000003");
        seedPatient("20004", "陈明", 1, "2001-08-08T00:00:00", "13800000004");

        s.on(StubServer.HEALTH, "GET", "/api/Member/List/?", guard(s.auth(this::memberList)));
        s.on(StubServer.HEALTH, "GET", "/api/Account/Patient/?", guard(s.auth(this::patientDetail)));
        s.on(StubServer.HEALTH, "GET", "/api/CaseLibrary/GetListByDoctor/?", guard(s.auth(this::caseList)));
        s.on(StubServer.HEALTH, "POST", "/api/CaseLibrary/?", guard(s.auth(this::addCase)));
        s.on(StubServer.IM, "GET", "/api/Contact/MyContacts/?", guard(s.auth(this::myContacts)));
        s.on(StubServer.IM, "GET", "/api/Contact/MyContactsByLabel/?", guard(s.auth(this::contactsByLabel)));
        s.on(StubServer.IM, "POST", "/api/Contact/(Label|UnLabel)/?", guard(s.auth(this::labelContacts)));
        s.on(StubServer.IM, "GET", "/api/Label/Mine/?", guard(s.auth(this::myLabels)));
        s.on(StubServer.IM, "POST", "/api/Label/?", guard(s.auth(this::addLabel)));
        s.on(StubServer.IM, "PUT", "/api/Label/(\\d+)/?", guard(s.auth(this::renameLabel)));
        s.on(StubServer.IM, "DELETE", "/api/Label/(\\d+)/?", guard(s.auth(this::deleteLabel)));
        s.on(StubServer.ANY, "GET", "/Portraits/Patient/(\\d+)\\.png", this::portrait);
        consults = new ConsultApi(this);
        consults.register(s);
    }

    // ---- what other areas call ----

    /** The patient's JSON {Id, DisplayName, DisplayImage, Gender, Birthday, PhoneNumber, QRCode, Role}, or null. */
    public synchronized JSONObject patient(String id) {
        JSONObject p = id == null ? null : patients.get(id.trim());
        return p == null ? null : copy(p);
    }

    /** The patient ids of a label (of whichever doctor owns it), or an empty list. */
    public synchronized List<String> labelMembers(String labelId) {
        List<String> ids = new ArrayList<>();
        for (Book b : books.values()) {
            Label l = labelId == null ? null : b.labels.get(labelId.trim());
            if (l == null) continue;
            for (String c : l.contactIds) ids.add(b.contacts.get(c).patientId);
        }
        return ids;
    }

    /** Gives the doctor a label of these patients (where a test starts from a label of its own); its id. */
    public synchronized String seedLabel(StubServer.Account a, String name, String... patientIds) throws JSONException {
        Book b = book(a);
        Label l = new Label();
        l.id = s.newId();
        l.name = name;
        for (String pid : patientIds) l.contactIds.add(contactOf(b, pid).id);
        b.labels.put(l.id, l);
        return l.id;
    }

    /** The signed-in doctor's book, made on first use with the seed contacts, a label, case records and consultations. */
    synchronized Book book(StubServer.Account a) throws JSONException {
        Book b = books.get(a.id);
        if (b != null) return b;
        b = new Book();
        books.put(a.id, b);
        int[] status = {4, 2, 2, 1};
        int i = 0;
        for (String pid : patients.keySet()) {
            Contact c = new Contact();
            c.id = s.newId();
            c.patientId = pid;
            c.memberStatus = status[i++ % status.length];
            b.contacts.put(c.id, c);
        }
        Label l = new Label();
        l.id = s.newId();
        l.name = "复诊患者";
        l.contactIds.add(contactOf(b, "20002").id);
        l.contactIds.add(contactOf(b, "20004").id);
        b.labels.put(l.id, l);
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        b.cases.add(caseRecord("20001", "上呼吸道感染：发热38.5℃，咽痛。予阿莫西林胶囊0.5g 每日三次，共5天；多饮水，注意休息。",
                now - 400 * day, patients.get("20001")));
        b.cases.add(caseRecord("20001", "体检：血压135/85mmHg，空腹血糖6.3mmol/L，偏高。建议控制饮食、规律运动，三个月后复查血糖。",
                now - 30 * day, patients.get("20001")));
        consults.seed(a);
        return b;
    }

    static Contact contactOf(Book b, String patientId) {
        for (Contact c : b.contacts.values()) if (c.patientId.equals(patientId)) return c;
        return null;
    }

    /** {Id, DisplayName, DisplayImage, Role} of a patient, as consultations show their owner. */
    synchronized JSONObject person(String patientId) throws JSONException {
        JSONObject p = patients.get(patientId);
        return new JSONObject().put("Id", patientId).put("DisplayName", p.getString("DisplayName"))
                .put("DisplayImage", p.getString("DisplayImage")).put("Role", "Patient");
    }

    /** {Id, DisplayName, DisplayImage, Role} of the signed-in doctor. */
    static JSONObject person(StubServer.Account a) throws JSONException {
        String id = a.doctor.optString("Id", "");
        return new JSONObject().put("Id", id.isEmpty() ? a.id : id).put("DisplayName", a.doctor.optString("DisplayName", ""))
                .put("DisplayImage", a.doctor.optString("DisplayImage", "")).put("Role", "Doctor");
    }

    /** Runs a handler under this area's lock (shared with ConsultApi); IllegalArgumentException answers 400. */
    StubServer.Handler guard(StubServer.Handler h) {
        return r -> {
            synchronized (this) {
                try {
                    return h.handle(r);
                } catch (IllegalArgumentException e) {
                    return StubServer.Response.error(400, e.getMessage());
                }
            }
        };
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- patients ----

    private void seedPatient(String id, String name, int gender, String birthday, String phone) throws JSONException {
        patients.put(id, new JSONObject().put("Id", id).put("DisplayName", name).put("DisplayImage", "Portraits/Patient/" + id + ".png")
                .put("Gender", gender).put("Birthday", birthday).put("PhoneNumber", phone)
                .put("QRCode", "").put("Role", "Patient"));
    }

    /** GET /api/Member/List?userId=0: the doctor's contacts, [{Id: contact id, MemberStatus, Patient{...}}]. */
    private StubServer.Response memberList(StubServer.Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (Contact c : book(r.account).contacts.values()) {
            out.put(new JSONObject().put("Id", c.id).put("MemberStatus", c.memberStatus).put("Patient", patient(c.patientId)));
        }
        return StubServer.Response.ok(out);
    }

    /** GET /api/Account/Patient?id=: one patient's details. */
    private StubServer.Response patientDetail(StubServer.Request r) throws Exception {
        JSONObject p = patient(r.param("id"));
        return p == null ? StubServer.Response.error(404, "患者不存在") : StubServer.Response.ok(p);
    }

    // ---- case records ----

    private JSONObject caseRecord(String patientId, String content, long created, JSONObject creator) throws JSONException {
        return new JSONObject().put("Id", s.newId()).put("PatientId", patientId == null ? JSONObject.NULL : patientId)
                .put("Content", content).put("CreateTime", ScheduleApi.iso(created))
                .put("Creator", new JSONObject().put("Id", creator.getString("Id")).put("DisplayName", creator.getString("DisplayName")))
                .put("Attachment", new JSONArray());
    }

    /** GET /api/CaseLibrary/GetListByDoctor?patientId=&$skip&$top&$orderby: a contact's case records. */
    private StubServer.Response caseList(StubServer.Request r) throws Exception {
        Book b = book(r.account);
        String pid = r.param("patientId").trim();
        if (contactOf(b, pid) == null) return StubServer.Response.error(404, "患者不存在");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : b.cases) if (pid.equals(c.optString("PatientId"))) rows.add(c);
        JSONArray out = new JSONArray();
        for (JSONObject c : ScheduleApi.page(ConsultQuery.select(rows, r), r)) out.put(c);
        return StubServer.Response.ok(out);
    }

    /** POST /api/CaseLibrary {Content, Attachment[{Url, Extra}], PatientId?}: a record by the doctor, kept as sent. */
    private StubServer.Response addCase(StubServer.Request r) throws Exception {
        Book b = book(r.account);
        JSONObject in = r.json();
        Object content = in.opt("Content");
        if (content == null || content == JSONObject.NULL || content.toString().trim().isEmpty()) {
            return StubServer.Response.error(400, "病历内容为空");
        }
        String pid = in.optString("PatientId", "").trim();
        if (!pid.isEmpty() && contactOf(b, pid) == null) return StubServer.Response.error(404, "患者不存在");
        JSONObject rec = caseRecord(pid.isEmpty() ? null : pid, content.toString(), System.currentTimeMillis(), person(r.account));
        JSONArray files = in.optJSONArray("Attachment");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject f = files.optJSONObject(i);
            if (f == null || f.optString("Url", "").isEmpty()) return StubServer.Response.error(400, "附件没有Url");
            rec.getJSONArray("Attachment").put(copy(f).put("Id", s.newId()));
        }
        b.cases.add(rec);
        return StubServer.Response.status(201, rec);
    }

    // ---- contacts and labels ----

    private JSONObject contactJson(Contact c) throws JSONException {
        JSONObject p = patients.get(c.patientId);
        return new JSONObject().put("UserId", c.patientId).put("ContactId", c.id).put("DisplayName", p.getString("DisplayName"))
                .put("DisplayImage", p.getString("DisplayImage")).put("PhoneNum", p.getString("PhoneNumber")).put("Comment", c.comment);
    }

    private JSONObject labelJson(Label l) throws JSONException {
        return new JSONObject().put("Id", Integer.parseInt(l.id)).put("Name", l.name).put("Count", l.contactIds.size())
                .put("CreateTime", ScheduleApi.iso(l.created));
    }

    /** GET /api/Contact/MyContacts: [{UserId, ContactId, DisplayName, DisplayImage, PhoneNum, Comment}]. */
    private StubServer.Response myContacts(StubServer.Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (Contact c : book(r.account).contacts.values()) out.put(contactJson(c));
        return StubServer.Response.ok(out);
    }

    /** GET /api/Contact/MyContactsByLabel?labelId=: the label's contacts, same shape as MyContacts. */
    private StubServer.Response contactsByLabel(StubServer.Request r) throws Exception {
        Book b = book(r.account);
        Label l = b.labels.get(r.param("labelId").trim());
        if (l == null) return StubServer.Response.error(404, "标签不存在");
        JSONArray out = new JSONArray();
        for (String c : l.contactIds) out.put(contactJson(b.contacts.get(c)));
        return StubServer.Response.ok(out);
    }

    /** POST /api/Contact/Label or /UnLabel {LabelId, ContactIds[]}: adds or removes members; the label. */
    private StubServer.Response labelContacts(StubServer.Request r) throws Exception {
        Book b = book(r.account);
        JSONObject in = r.json();
        Label l = b.labels.get(in.optString("LabelId", "").trim());
        if (l == null) return StubServer.Response.error(404, "标签不存在");
        JSONArray ids = in.optJSONArray("ContactIds");
        if (ids == null || ids.length() == 0) return StubServer.Response.error(400, "没有选择联系人");
        for (int i = 0; i < ids.length(); i++) {
            if (!b.contacts.containsKey(ids.optString(i).trim())) return StubServer.Response.error(400, "联系人不存在: " + ids.optString(i));
        }
        boolean add = r.group(1).equalsIgnoreCase("Label");
        for (int i = 0; i < ids.length(); i++) {
            String c = ids.optString(i).trim();
            if (add && !l.contactIds.contains(c)) l.contactIds.add(c);
            if (!add) l.contactIds.remove(c);
        }
        return StubServer.Response.ok(labelJson(l));
    }

    /** GET /api/Label/Mine: [{Id, Name, Count, CreateTime}]. */
    private StubServer.Response myLabels(StubServer.Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (Label l : book(r.account).labels.values()) out.put(labelJson(l));
        return StubServer.Response.ok(out);
    }

    private String labelName(Book b, StubServer.Request r, Label self) {
        String name = r.json().optString("LabelName", "").trim();
        if (name.isEmpty()) throw new IllegalArgumentException("标签名不能为空");
        for (Label l : b.labels.values()) {
            if (l != self && l.name.equals(name)) throw new IllegalArgumentException("标签名已存在");
        }
        return name;
    }

    /** POST /api/Label {LabelName}: 201 with the new label {Id, Name, Count:0, CreateTime}. */
    private StubServer.Response addLabel(StubServer.Request r) throws Exception {
        Book b = book(r.account);
        Label l = new Label();
        l.name = labelName(b, r, null);
        l.id = s.newId();
        b.labels.put(l.id, l);
        return StubServer.Response.status(201, labelJson(l));
    }

    /** PUT /api/Label/{id} {LabelName}: the renamed label. */
    private StubServer.Response renameLabel(StubServer.Request r) throws Exception {
        Book b = book(r.account);
        Label l = b.labels.get(r.group(1));
        if (l == null) return StubServer.Response.error(404, "标签不存在");
        l.name = labelName(b, r, l);
        return StubServer.Response.ok(labelJson(l));
    }

    /** DELETE /api/Label/{id}: the removed label. */
    private StubServer.Response deleteLabel(StubServer.Request r) throws Exception {
        Label l = book(r.account).labels.remove(r.group(1));
        return l == null ? StubServer.Response.error(404, "标签不存在") : StubServer.Response.ok(labelJson(l));
    }

    /** GET /Portraits/Patient/{id}.png: a plain coloured portrait for a seed patient. */
    private StubServer.Response portrait(StubServer.Request r) throws Exception {
        if (patient(r.group(1)) == null) return StubServer.Response.error(404, "No such file.");
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((Integer.parseInt(r.group(1)) * 0.17f) % 1f, 0.45f, 0.85f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(30, 14, 36, 36);
        g.fillOval(14, 56, 68, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubServer.Response(200, out.toByteArray(), "image/png");
    }
}
