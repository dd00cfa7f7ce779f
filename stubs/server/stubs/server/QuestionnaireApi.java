/*
 * Every route is bound through ScheduleApi.on, so each handler runs under this object's lock after
 * sign-in, and a Refused thrown anywhere becomes an error status. Questionnaires are kept in
 * creation order, keyed by the text of their Id and tied to the creator's account; mine answers
 * 404 for another doctor's questionnaire. Create and change both go through fill, which validates
 * the questions and renumbers them; change works on a copy, so a refused edit leaves the stored
 * questionnaire as it was. A send makes one Sheet per patient, reusing it on a repeat send, and
 * sets HasSend, after which change is refused. answer fills a patient's sheet, and the dashboard
 * counts only completed sheets, per option.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.ScheduleApi.Refused;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

/**
 * Stand-in for the questionnaire area of the health API (port 8866): a doctor's questionnaires, sending
 * them to patients, the patients' answers ({@link #answer}) and the results dashboard. A questionnaire is {Id, Title, KeyWords, Questions,
 * CreatorId, CreateTime, HasSend[, SendTime]}; each question is {Id, Type (1 text, 2 single choice, 3
 * multiple choice), Title, Content (the options, a JSON array or its text), Sort (its place)} plus whatever
 * else the app sent with it, kept as sent.
 */
public class QuestionnaireApi {
    private StubServer s;
    private final Map<String, Questionnaire> questionnaires = new LinkedHashMap<>();

    static class Questionnaire {
        String ownerId;
        JSONObject json;
        final List<Sheet> sheets = new ArrayList<>();
    }

    /** One patient's copy of a sent questionnaire, with the answers once completed (by question Id). */
    static class Sheet {
        int id;
        String patientId;
        boolean completed;
        final Map<String, List<String>> answers = new LinkedHashMap<>();
    }

    public void register(StubServer s) {
        this.s = s;
        s.addArea(this);
        ScheduleApi.on(s, this, "GET", "/api/Questionnaire/DoctorQuestionnaires", this::list);
        ScheduleApi.on(s, this, "POST", "/api/Questionnaire", this::create);
        ScheduleApi.on(s, this, "GET", "/api/Questionnaire/(\\d+)", r -> Response.ok(mine(r, r.group(1)).json));
        ScheduleApi.on(s, this, "PUT", "/api/Questionnaire/(\\d+)", this::change);
        ScheduleApi.on(s, this, "PUT", "/api/Questionnaire/SendQuestionnaire/(\\d+)", this::send);
        ScheduleApi.on(s, this, "PUT", "/api/Questionnaire/SendQuestionnaireForSingle/(\\d+)", this::sendOne);
        ScheduleApi.on(s, this, "GET", "/api/Questionnaire/QuestionnaireDashboard/(\\d+)", this::dashboard);
    }

    /** GET DoctorQuestionnaires?$orderby=CreateTime desc&$skip&$top: the signed-in doctor's questionnaires. */
    private Response list(Request r) {
        List<JSONObject> mine = new ArrayList<>();
        for (Questionnaire q : questionnaires.values()) if (q.ownerId.equals(r.account.id)) mine.add(q.json);
        ScheduleApi.byCreateTime(mine, r);
        return Response.ok(new JSONArray(ScheduleApi.page(mine, r)));
    }

    /** POST {Title, Keywords, Questions, UserId}: 201 with the questionnaire, unsent; the creator is the signed-in doctor. */
    private Response create(Request r) throws Exception {
        JSONObject in = r.json();
        Questionnaire q = new Questionnaire();
        q.ownerId = r.account.id;
        q.json = new JSONObject().put("Id", Integer.parseInt(s.newId())).put("CreatorId", Integer.parseInt(r.account.id))
                .put("CreateTime", ScheduleApi.iso(System.currentTimeMillis())).put("HasSend", false);
        fill(q.json, in);
        questionnaires.put(q.json.getString("Id"), q);
        return Response.status(201, q.json);
    }

    /** PUT /{id}, the same body as POST: 200 with the questionnaire; refused (409) once it has been sent. */
    private Response change(Request r) throws Exception {
        Questionnaire q = mine(r, r.group(1));
        if (q.json.getBoolean("HasSend")) throw new Refused(409, "问卷已发送，不能修改");
        JSONObject changed = new JSONObject(q.json.toString());
        fill(changed, r.json());
        q.json = changed;
        return Response.ok(q.json);
    }

    /**
     * Checks and takes the title, keywords and questions. Questions keep their Id when the questionnaire
     * already holds it and get a new one otherwise; Sort is set to their place in the list.
     */
    private void fill(JSONObject q, JSONObject in) throws Exception {
        String title = in.optString("Title").trim();
        if (title.isEmpty()) throw new Refused(400, "问卷标题不能为空");
        JSONArray given = array(in.opt("Questions"));
        if (given == null || given.length() == 0) throw new Refused(400, "问卷至少要有一个问题");
        Set<String> oldIds = new HashSet<>();
        for (JSONObject old : questions(q)) oldIds.add(old.optString("Id"));
        Set<String> titles = new HashSet<>();
        JSONArray out = new JSONArray();
        for (int i = 0; i < given.length(); i++) {
            JSONObject question = given.optJSONObject(i);
            if (question == null) throw new Refused(400, "问题格式不正确");
            question = new JSONObject(question.toString());
            String qTitle = question.optString("Title").trim();
            int type = question.optInt("Type", 0);
            if (qTitle.isEmpty()) throw new Refused(400, "问题不能为空");
            if (!titles.add(qTitle)) throw new Refused(400, "问卷中有相同的问题");
            if (type < 1 || type > 3) throw new Refused(400, "问题类型不正确");
            if (type != 1) {
                List<String> options = options(question);
                if (options.size() < 2) throw new Refused(400, "选择题至少要有两个选项");
                if (options.contains("")) throw new Refused(400, "选项不能为空");
                if (new HashSet<>(options).size() != options.size()) throw new Refused(400, "问题中有相同的选项");
            }
            String id = question.optString("Id");
            question.put("Id", oldIds.remove(id) ? Integer.parseInt(id) : Integer.parseInt(s.newId()))
                    .put("Title", qTitle).put("Type", type).put("Sort", i);
            out.put(question);
        }
        q.put("Title", title).put("Questions", out);
        Object keywords = in.has("KeyWords") ? in.opt("KeyWords") : in.opt("Keywords");
        q.put("KeyWords", keywords == null || keywords == JSONObject.NULL ? null : keywords.toString());
    }

    /** PUT SendQuestionnaire/{id} {UserIds[], IsNeedNotification}: 200; marks it sent and records the patients. */
    private Response send(Request r) throws Exception {
        Questionnaire q = mine(r, r.group(1));
        JSONArray ids = r.json().optJSONArray("UserIds");
        if (ids == null || ids.length() == 0) throw new Refused(400, "请选择发送对象");
        List<String> patients = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) patients.add(patient(ids.optString(i)));
        for (String p : patients) sheet(q, p);
        s.log("questionnaire " + r.group(1) + " sent to patients " + patients
                + (r.json().optBoolean("IsNeedNotification") ? ", notified" : ""));
        return Response.ok(q.json);
    }

    /** PUT SendQuestionnaireForSingle/{id} {PatientId, UserId}: 200 {Id: the patient's copy, QuestionnaireId, PatientId}. */
    private Response sendOne(Request r) throws Exception {
        Questionnaire q = mine(r, r.group(1));
        Sheet sheet = sheet(q, patient(r.json().optString("PatientId")));
        return Response.ok(new JSONObject().put("Id", sheet.id).put("QuestionnaireId", q.json.getInt("Id"))
                .put("PatientId", sheet.patientId));
    }

    private String patient(String id) throws Refused {
        PatientApi patients = s.area(PatientApi.class);
        if (id.isEmpty() || patients == null || patients.patient(id) == null) throw new Refused(400, "患者不存在: " + id);
        return id;
    }

    /** The patient's copy, made (and the questionnaire marked sent) on the first send; unanswered until {@link #answer}. */
    private Sheet sheet(Questionnaire q, String patientId) throws JSONException {
        for (Sheet sh : q.sheets) if (sh.patientId.equals(patientId)) return sh;
        Sheet sh = new Sheet();
        sh.id = Integer.parseInt(s.newId());
        sh.patientId = patientId;
        q.sheets.add(sh);
        q.json.put("HasSend", true).put("SendTime", ScheduleApi.iso(System.currentTimeMillis()));
        return sh;
    }

    /**
     * Stand-in for the patients' app, which answers here: a patient's answers to a questionnaire sent to them, in
     * the form of the app's QuestionnaireEntity.toAnswerJSON, {UserId, QuestionAnswers[{QuestionId, Question,
     * Value[]}]}. Their copy is then complete and the dashboard counts it.
     */
    public synchronized void answer(String questionnaireId, JSONObject in) throws Exception {
        Questionnaire q = questionnaires.get(questionnaireId);
        Sheet sheet = null;
        for (Sheet sh : q == null ? new ArrayList<Sheet>() : q.sheets) if (sh.patientId.equals(in.optString("UserId"))) sheet = sh;
        if (sheet == null) throw new Refused(404, "问卷未发送给该患者");
        JSONArray answers = in.optJSONArray("QuestionAnswers");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            sheet.answers.put(a.optString("QuestionId"), strings(a.opt("Value")));
        }
        sheet.completed = true;
        s.log("questionnaire " + questionnaireId + " answered by patient " + sheet.patientId);
    }

    /**
     * GET QuestionnaireDashboard/{id}: 200 {QuestionnaireId, Title, SendCount (patients sent to), CompleteCount
     * (answered), OptionCount{questionId: {Id, Type, Title, Sort, Content[], Count[], Percent[]}} for the
     * choice questions, TextCountDic{questionId: answers}} for the text questions. Percent[i] is the share
     * (0-100) of the patients who answered the question that chose option i.
     */
    private Response dashboard(Request r) throws Exception {
        Questionnaire q = mine(r, r.group(1));
        int completed = 0;
        for (Sheet sh : q.sheets) if (sh.completed) completed++;
        JSONObject optionCount = new JSONObject();
        JSONObject textCount = new JSONObject();
        for (JSONObject question : questions(q.json)) {
            String id = question.optString("Id");
            int answered = 0;
            List<String> options = options(question);
            int[] counts = new int[options.size()];
            for (Sheet sh : q.sheets) {
                List<String> value = sh.answers.get(id);
                if (!sh.completed || value == null || value.isEmpty()) continue;
                answered++;
                for (int i = 0; i < options.size(); i++) if (value.contains(options.get(i))) counts[i]++;
            }
            if (question.optInt("Type") == 1) {
                textCount.put(id, answered);
                continue;
            }
            JSONArray count = new JSONArray();
            JSONArray percent = new JSONArray();
            for (int c : counts) {
                count.put(c);
                percent.put(answered == 0 ? 0 : Math.round(c * 1000.0 / answered) / 10.0);
            }
            optionCount.put(id, new JSONObject().put("Id", question.get("Id")).put("Type", question.optInt("Type"))
                    .put("Title", question.optString("Title")).put("Sort", question.optInt("Sort"))
                    .put("Content", new JSONArray(options)).put("Count", count).put("Percent", percent));
        }
        return Response.ok(new JSONObject().put("QuestionnaireId", q.json.getInt("Id")).put("Title", q.json.getString("Title"))
                .put("SendCount", q.sheets.size()).put("CompleteCount", completed)
                .put("OptionCount", optionCount).put("TextCountDic", textCount));
    }

    /** The signed-in doctor's questionnaire, or 404. */
    private Questionnaire mine(Request r, String id) throws Refused {
        Questionnaire q = questionnaires.get(id);
        if (q == null || !q.ownerId.equals(r.account.id)) throw new Refused(404, "问卷不存在");
        return q;
    }

    private static List<JSONObject> questions(JSONObject q) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = q.optJSONArray("Questions");
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.optJSONObject(i));
        return list;
    }

    /** The options of a question: Content as a JSON array or as its text. */
    private static List<String> options(JSONObject question) {
        return strings(question.opt("Content"));
    }

    private static List<String> strings(Object value) {
        List<String> list = new ArrayList<>();
        JSONArray a = array(value);
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.optString(i).trim());
        return list;
    }

    private static JSONArray array(Object value) {
        if (value instanceof JSONArray) return (JSONArray) value;
        try {
            return value instanceof String ? new JSONArray((String) value) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
