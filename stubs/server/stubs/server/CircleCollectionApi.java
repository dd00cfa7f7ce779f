package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the health server's collection (favourites, port 8866, /api/Collection): what each
 * signed-in doctor collected from a circle post, a chat or an FAQ, newest first.
 */
public class CircleCollectionApi {
    private StubServer s;
    private final List<Item> items = new ArrayList<>();

    static class Item {
        String id, ownerId, fromUserId;
        JSONObject data;
        long created = System.currentTimeMillis();
    }

    public void register(StubServer s) {
        this.s = s;
        s.addArea(this);
        s.on(StubServer.HEALTH, "GET", "/api/Collection/GetList/?", CircleApi.guard(this, s.auth(this::list)));
        s.on(StubServer.HEALTH, "POST", "/api/Collection/?", CircleApi.guard(this, s.auth(this::add)));
        s.on(StubServer.HEALTH, "DELETE", "/api/Collection/([^/]+)/?", CircleApi.guard(this, s.auth(this::delete)));
    }

    /** GET /api/Collection/GetList?$filter=Id lt N&$skip&$top: my collection, newest first. */
    private StubServer.Response list(StubServer.Request r) throws Exception {
        CircleApi.Filter f = CircleApi.Filter.of(r, "Id");
        String me = CircleApi.userId(r.account);
        List<Item> mine = new ArrayList<>();
        for (Item it : items) if (it.ownerId.equals(me) && f.test(CircleApi.num(it.id))) mine.add(it);
        mine.sort((a, b) -> a.created != b.created ? Long.compare(b.created, a.created)
                : Long.compare(CircleApi.num(b.id), CircleApi.num(a.id)));
        JSONArray out = new JSONArray();
        for (Item it : ScheduleApi.page(mine, r)) out.put(json(it));
        return StubServer.Response.ok(out);
    }

    /** POST /api/Collection {Type, Content, FromUserId, FromModule, Attachment[{Url}]}: the new entry. */
    private StubServer.Response add(StubServer.Request r) throws Exception {
        JSONObject b = CircleApi.body(r);
        JSONArray in = b.optJSONArray("Attachment");
        JSONArray attachments = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject a = in.optJSONObject(i);
            if (a == null || a.optString("Url", "").isEmpty()) continue;
            attachments.put(new JSONObject().put("Id", s.newId()).put("Url", a.getString("Url")));
        }
        if (b.optString("Content", "").trim().isEmpty() && attachments.length() == 0) {
            return StubServer.Response.error(400, "Nothing to collect.");
        }
        Item it = new Item();
        it.id = s.newId();
        it.ownerId = CircleApi.userId(r.account);
        it.fromUserId = b.optString("FromUserId", "");
        it.data = new JSONObject();
        it.data.put("Id", it.id);
        it.data.put("UserId", it.ownerId);
        it.data.put("Type", b.optInt("Type", 0));
        it.data.put("FromModule", b.optString("FromModule", ""));
        it.data.put("FromUserId", it.fromUserId);
        it.data.put("Content", b.optString("Content", ""));
        it.data.put("Attachment", attachments);
        it.data.put("CreateTime", ScheduleApi.iso(it.created));
        items.add(it);
        return StubServer.Response.ok(json(it));
    }

    /** DELETE /api/Collection/{id}: the removed entry. */
    private StubServer.Response delete(StubServer.Request r) throws Exception {
        String me = CircleApi.userId(r.account);
        for (Item it : items) {
            if (it.id.equals(r.group(1)) && it.ownerId.equals(me)) {
                items.remove(it);
                return StubServer.Response.ok(json(it));
            }
        }
        return StubServer.Response.error(404, "The entry no longer exists.");
    }

    /** The stored entry plus FromUser {Id, DisplayName, DisplayImage} as the circle shows the author. */
    private JSONObject json(Item it) throws JSONException {
        JSONObject o = new JSONObject(it.data.toString());
        o.put("FromUser", s.area(CircleApi.class).person(it.fromUserId));
        return o;
    }
}
