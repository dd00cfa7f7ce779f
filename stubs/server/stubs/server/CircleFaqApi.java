package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the health server's FAQ ("common problems", port 8866, /api/faq): each signed-in
 * doctor's own questions, kept in the order the server holds (a higher Order is listed first).
 * Each doctor starts with three seed questions (two text answers and a voice answer) on first use.
 */
public class CircleFaqApi {
    private StubServer s;
    private final List<Faq> faqs = new ArrayList<>();
    private final Set<String> seeded = new HashSet<>();

    static class Faq {
        String id, ownerId, title;
        JSONObject content;
        JSONArray attachments = new JSONArray();
        int order;
        boolean top;
        long created = System.currentTimeMillis();
    }

    public void register(StubServer s) {
        this.s = s;
        s.addArea(this);
        s.on(StubServer.HEALTH, "GET", "/api/faq/?", CircleApi.guard(this, s.auth(this::list)));
        s.on(StubServer.HEALTH, "POST", "/api/faq/?", CircleApi.guard(this, s.auth(this::publish)));
        s.on(StubServer.HEALTH, "PUT", "/api/faq/ChangeOrder/?", CircleApi.guard(this, s.auth(this::changeOrder)));
        s.on(StubServer.HEALTH, "PUT", "/api/faq/ChangeTop/?", CircleApi.guard(this, s.auth(this::changeTop)));
        s.on(StubServer.HEALTH, "DELETE", "/api/faq/([^/]+)/?", CircleApi.guard(this, s.auth(this::delete)));
    }

    /** The questions of a doctor (user id) as the server lists them, highest Order first. */
    public synchronized List<String> titles(String userId) {
        List<Faq> mine = new ArrayList<>();
        for (Faq q : faqs) if (q.ownerId.equals(userId)) mine.add(q);
        mine.sort((a, b) -> Integer.compare(b.order, a.order));
        List<String> out = new ArrayList<>();
        for (Faq q : mine) out.add(q.title);
        return out;
    }

    /** GET /api/faq?$filter=Order lt N&$skip&$top: my questions, highest Order first. */
    private StubServer.Response list(StubServer.Request r) throws Exception {
        CircleApi.Filter f = CircleApi.Filter.of(r, "Order");
        List<Faq> mine = new ArrayList<>();
        for (Faq q : mine(r)) if (f.test(q.order)) mine.add(q);
        mine.sort((a, b) -> Integer.compare(b.order, a.order));
        JSONArray out = new JSONArray();
        for (Faq q : ScheduleApi.page(mine, r)) out.put(json(q));
        return StubServer.Response.ok(out);
    }

    /** POST /api/faq {Title, Content:"{Answer,AttachType}", Attachment[{Url, Extra:"{...}"}]}: the new question, on top. */
    private StubServer.Response publish(StubServer.Request r) throws Exception {
        JSONObject b = CircleApi.body(r);
        if (b.optString("Title", "").trim().isEmpty()) return StubServer.Response.error(400, "The question is empty.");
        Faq q = new Faq();
        q.content = object(b.opt("Content"), "Answer");
        JSONArray in = b.optJSONArray("Attachment");
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject a = in.optJSONObject(i);
            if (a == null || a.optString("Url", "").isEmpty()) return StubServer.Response.error(400, "An attachment has no Url.");
            JSONObject stored = new JSONObject();
            stored.put("Id", s.newId());
            stored.put("Url", a.getString("Url"));
            stored.put("Extra", object(a.opt("Extra"), null));
            q.attachments.put(stored);
        }
        if (q.content.optString("Answer", "").trim().isEmpty() && q.attachments.length() == 0) {
            return StubServer.Response.error(400, "The answer is empty.");
        }
        q.id = s.newId();
        q.ownerId = CircleApi.userId(r.account);
        q.title = b.getString("Title");
        q.order = maxOrder(r) + 1;
        faqs.add(q);
        return StubServer.Response.ok(json(q));
    }

    /** PUT /api/faq/ChangeOrder {FromFAQId, ToFAQId}: the two swap places; answers the moved question. */
    private StubServer.Response changeOrder(StubServer.Request r) throws Exception {
        JSONObject b = CircleApi.body(r);
        Faq from = find(r, b.optString("FromFAQId", "")), to = find(r, b.optString("ToFAQId", ""));
        if (from == null || to == null) return StubServer.Response.error(404, "The question no longer exists.");
        int order = from.order;
        from.order = to.order;
        to.order = order;
        return StubServer.Response.ok(json(from));
    }

    /** PUT /api/faq/ChangeTop {FaqId}: pins it above all others; answers it with its new Order. */
    private StubServer.Response changeTop(StubServer.Request r) throws Exception {
        Faq q = find(r, CircleApi.body(r).optString("FaqId", ""));
        if (q == null) return StubServer.Response.error(404, "The question no longer exists.");
        int max = maxOrder(r);
        if (q.order != max) q.order = max + 1;
        for (Faq other : mine(r)) other.top = other == q;
        return StubServer.Response.ok(json(q));
    }

    /** DELETE /api/faq/{id}: the removed question. */
    private StubServer.Response delete(StubServer.Request r) throws Exception {
        Faq q = find(r, r.group(1));
        if (q == null) return StubServer.Response.error(404, "The question no longer exists.");
        faqs.remove(q);
        return StubServer.Response.ok(json(q));
    }

    /** The newest question of the signed-in doctor, as {Faq: title, FaqCreateTime}, for the visit list. */
    public synchronized JSONObject latest(StubServer.Request r) throws JSONException {
        Faq newest = null;
        for (Faq q : mine(r)) if (newest == null || q.created > newest.created) newest = q;
        return new JSONObject().put("Faq", newest == null ? JSONObject.NULL : newest.title)
                .put("FaqCreateTime", newest == null ? JSONObject.NULL : ScheduleApi.iso(newest.created));
    }

    private List<Faq> mine(StubServer.Request r) throws JSONException {
        String me = CircleApi.userId(r.account);
        if (seeded.add(me)) seed(me);
        List<Faq> out = new ArrayList<>();
        for (Faq q : faqs) if (q.ownerId.equals(me)) out.add(q);
        return out;
    }

    /** The seed questions of a doctor, Order 1 to 3; the voice answer's clip is kept in the file store. */
    private void seed(String owner) throws JSONException {
        seedFaq(owner, "高血压患者平时饮食要注意什么？", new JSONObject().put("Answer", "少盐少油，每天食盐不超过6克，多吃蔬菜水果，戒烟限酒。"), null);
        byte[] clip = "#!AMR\n".getBytes(StandardCharsets.ISO_8859_1);
        String url = s.area(FilesApi.class).store("Public", s.newId() + ".amr", clip);
        seedFaq(owner, "降压药可以自己停吗？", new JSONObject().put("Answer", "").put("AttachType", "voice"),
                new JSONObject().put("Id", s.newId()).put("Url", url).put("Extra", new JSONObject().put("Length", "8")));
        seedFaq(owner, "多久复查一次？", new JSONObject().put("Answer", "病情稳定的话每三个月复查一次，有不适随时来院。"), null);
    }

    private void seedFaq(String owner, String title, JSONObject content, JSONObject attachment) {
        Faq q = new Faq();
        q.id = s.newId();
        q.ownerId = owner;
        q.title = title;
        q.content = content;
        if (attachment != null) q.attachments.put(attachment);
        int max = 0;
        for (Faq other : faqs) if (other.ownerId.equals(owner)) max = Math.max(max, other.order);
        q.order = max + 1;
        faqs.add(q);
    }

    private int maxOrder(StubServer.Request r) throws JSONException {
        int max = 0;
        for (Faq q : mine(r)) max = Math.max(max, q.order);
        return max;
    }

    private Faq find(StubServer.Request r, String id) throws JSONException {
        for (Faq q : mine(r)) if (q.id.equals(id.trim())) return q;
        return null;
    }

    /** A JSON object sent as an object or as JSON text; other text becomes {textKey: text}. */
    private static JSONObject object(Object value, String textKey) throws JSONException {
        if (value instanceof JSONObject) return (JSONObject) value;
        if (value == null || value == JSONObject.NULL) return new JSONObject();
        try {
            return new JSONObject(value.toString());
        } catch (JSONException e) {
            return textKey == null ? new JSONObject() : new JSONObject().put(textKey, value.toString());
        }
    }

    /** A question as the app parses it: Content and each attachment's Extra are objects. */
    private static JSONObject json(Faq q) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Id", q.id);
        o.put("CreatorId", q.ownerId);
        o.put("Title", q.title);
        o.put("IsTop", q.top);
        o.put("Order", q.order);
        o.put("Content", q.content);
        o.put("Attachment", q.attachments);
        o.put("CreateTime", ScheduleApi.iso(q.created));
        return o;
    }
}
