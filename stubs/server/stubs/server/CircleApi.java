package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the IM server's doctors' circle (port 8855, /api/Show): posts, comments, likes, the
 * "about me" list. One feed shared by all doctors; IsLike and "about me" are per signed-in doctor.
 * Also registers the other areas of this group (FAQ, collection, files) and holds their helpers.
 */
public class CircleApi {
    private StubServer s;
    private final List<Show> shows = new ArrayList<>();

    static class Show {
        String id, parentId, type, title, content, ownerId, replayorId;
        JSONObject owner, replayor;
        JSONArray files = new JSONArray();
        Set<String> mentions = new HashSet<>();
        long created = System.currentTimeMillis();
    }

    public void register(StubServer s) throws Exception {
        this.s = s;
        s.addArea(this);
        s.on(StubServer.IM, "GET", "/api/Show/Shows/?", guard(this, s.auth(this::feed)));
        s.on(StubServer.IM, "GET", "/api/Show/ListAboutMeShows/?", guard(this, s.auth(this::aboutMe)));
        s.on(StubServer.IM, "POST", "/api/Show/Reply/?", guard(this, s.auth(this::reply)));
        s.on(StubServer.IM, "POST", "/api/Show/Like/?", guard(this, s.auth(this::like)));
        s.on(StubServer.IM, "DELETE", "/api/Show/Like/?", guard(this, s.auth(this::unlike)));
        s.on(StubServer.IM, "POST", "/api/Show/?", guard(this, s.auth(this::publish)));
        s.on(StubServer.IM, "DELETE", "/api/Show/?", guard(this, s.auth(this::delete)));
        new CircleFaqApi().register(s);
        new CircleCollectionApi().register(s);
        new FilesApi().register(s);
        seed();
    }

    /**
     * What two colleagues of the seeded doctor (doctors of other apps, who never sign in here) and
     * the seeded doctor posted over the last days: more than a page of posts; the colleague's
     * newest has two pictures and is liked and commented on.
     */
    private void seed() throws Exception {
        FilesApi files = s.area(FilesApi.class);
        JSONObject zhang = new JSONObject().put("Id", "2").put("DisplayName", "张医生")
                .put("DisplayImage", files.store("Public", "portrait_2.png", picture(0, 96)));
        JSONObject liu = new JSONObject().put("Id", "3").put("DisplayName", "刘医生")
                .put("DisplayImage", files.store("Public", "portrait_3.png", picture(1, 96)));
        String[] topics = {"高血压患者的晨峰现象", "糖尿病足的早期筛查", "儿童哮喘的吸入治疗", "老年人跌倒的预防",
                "甲状腺结节的随访", "慢性胃炎的饮食建议", "痛风急性期的处理"};
        long now = System.currentTimeMillis();
        Show post = null;
        for (int i = 0; i < 21; i++) {
            post = seedShow(null, zhang, "病例讨论第" + (i + 1) + "期：" + topics[i % topics.length], now - (21 - i) * 6 * HOUR);
        }
        for (int i = 0; i < 2; i++) {
            String id = s.newId();
            JSONObject props = new JSONObject().put("OrderNum", String.valueOf(i)).put("DownLoadCategory", 0)
                    .put("ThumbnailUrl", files.store("Public", id + "_s.png", picture(i, 120)));
            post.files.put(new JSONObject().put("Id", s.newId()).put("Url", files.store("Public", id + ".png", picture(i, 480)))
                    .put("Properties", props.toString()));
        }
        seedShow(post.id, liu, "", now - 5 * HOUR).type = "Like";
        seedShow(post.id, liu, "很有参考价值，谢谢分享！", now - 4 * HOUR).type = "Comment";
        StubServer.Account me = s.accounts.get("13800000000");
        seedShow(null, person(me), "今天门诊遇到一例不典型心梗，提醒大家注意老年患者的胸闷症状。", now - HOUR);
    }

    /** A PNG of the given size: a coloured ground with a light disc. */
    private static byte[] picture(int n, int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size * 3 / 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(n == 0 ? 0x5B8DB8 : 0x7FA36B));
        g.fillRect(0, 0, size, size * 3 / 4);
        g.setColor(new Color(0xF2EBD3));
        g.fillOval(size / 4, size / 8, size / 2, size / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static final long HOUR = 3600 * 1000L;

    private Show seedShow(String parentId, JSONObject owner, String content, long created) {
        Show sh = new Show();
        sh.id = s.newId();
        sh.parentId = parentId;
        sh.type = "3";
        sh.title = parentId == null ? content : "";
        sh.content = content;
        sh.ownerId = owner.optString("Id");
        sh.owner = owner;
        sh.created = created;
        shows.add(sh);
        return sh;
    }

    /** GET /api/Show/Shows?$filter=Show/Id lt N&$skip&$top: posts, newest first. */
    private StubServer.Response feed(StubServer.Request r) throws Exception {
        String me = userId(r.account);
        Filter f = Filter.of(r, "Id");
        List<Show> posts = new ArrayList<>();
        for (Show sh : shows) if (sh.parentId == null && f.test(num(sh.id))) posts.add(sh);
        posts.sort(NEWEST_FIRST);
        JSONArray out = new JSONArray();
        for (Show post : ScheduleApi.page(posts, r)) {
            JSONObject o = new JSONObject();
            JSONArray children = new JSONArray();
            boolean liked = false;
            for (Show c : shows) {
                if (!post.id.equals(c.parentId)) continue;
                children.put(json(c));
                liked |= "Like".equals(c.type) && me.equals(c.ownerId);
            }
            o.put("Show", json(post));
            o.put("IsLike", liked);
            o.put("Title", post.title);
            o.put("Shows", children);
            out.put(o);
        }
        return StubServer.Response.ok(out);
    }

    /** GET /api/Show/ListAboutMeShows: others' comments and likes on my posts, replies to me, posts naming me. */
    private StubServer.Response aboutMe(StubServer.Request r) throws Exception {
        String me = userId(r.account);
        List<Show> hits = new ArrayList<>();
        for (Show sh : shows) {
            if (me.equals(sh.ownerId)) continue;
            Show parent = sh.parentId == null ? null : find(sh.parentId);
            if (parent != null ? me.equals(parent.ownerId) || me.equals(sh.replayorId) : sh.mentions.contains(me)) hits.add(sh);
        }
        hits.sort(NEWEST_FIRST);
        JSONArray out = new JSONArray();
        for (Show sh : ScheduleApi.page(hits, r)) {
            JSONObject o = new JSONObject();
            o.put("Show", json(sh));
            o.put("ParentShow", sh.parentId == null ? new JSONObject() : json(find(sh.parentId)));
            out.put(o);
        }
        return StubServer.Response.ok(out);
    }

    /** POST /api/Show {Title, Content, ShowFiles[{Url, Properties}], ShowType, UsersToPushNotify[]}: the new post. */
    private StubServer.Response publish(StubServer.Request r) throws Exception {
        JSONObject b = body(r);
        JSONArray files = b.optJSONArray("ShowFiles");
        Show post = create(r, null, b.optString("ShowType", "3"), b.optString("Content", ""));
        if (post.content.trim().isEmpty() && (files == null || files.length() == 0)) {
            return StubServer.Response.error(400, "A post needs text or a picture.");
        }
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject in = files.optJSONObject(i);
            if (in == null || in.optString("Url", "").isEmpty()) return StubServer.Response.error(400, "A file has no Url.");
            JSONObject file = new JSONObject();
            file.put("Id", s.newId());
            file.put("Url", in.getString("Url"));
            Object props = in.opt("Properties");
            file.put("Properties", props == null ? JSONObject.NULL : props.toString());
            post.files.put(file);
        }
        post.title = b.optString("Title", post.content);
        JSONArray users = b.optJSONArray("UsersToPushNotify");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (!users.optString(i, "").trim().isEmpty()) post.mentions.add(users.optString(i).trim());
        }
        shows.add(post);
        return StubServer.Response.ok(json(post));
    }

    /** POST /api/Show/Reply {ShowToReply, Content}: a comment on a post, or a reply to a comment. */
    private StubServer.Response reply(StubServer.Request r) throws Exception {
        JSONObject b = body(r);
        Show target = find(b.optString("ShowToReply", ""));
        if (target == null || "Like".equals(target.type)) return StubServer.Response.error(404, "The post no longer exists.");
        if (b.optString("Content", "").trim().isEmpty()) return StubServer.Response.error(400, "The comment is empty.");
        Show post = target.parentId == null ? target : find(target.parentId);
        Show comment = create(r, post.id, "Comment", b.getString("Content"));
        if (target != post) {
            comment.replayorId = target.ownerId;
            comment.replayor = target.owner;
        }
        shows.add(comment);
        return StubServer.Response.ok(json(comment));
    }

    /** POST /api/Show/Like (form or JSON ShowToLike): [the like]. */
    private StubServer.Response like(StubServer.Request r) throws Exception {
        Show post = find(body(r).optString("ShowToLike", ""));
        if (post == null || post.parentId != null) return StubServer.Response.error(404, "The post no longer exists.");
        Show like = myLike(r, post.id);
        if (like == null) {
            like = create(r, post.id, "Like", "");
            shows.add(like);
        }
        return StubServer.Response.ok(new JSONArray().put(json(like)));
    }

    /** DELETE /api/Show/Like?parentShowId=: the removed like. */
    private StubServer.Response unlike(StubServer.Request r) throws Exception {
        Show like = myLike(r, r.param("parentShowId").trim());
        if (like == null) return StubServer.Response.error(404, "You have not liked this post.");
        shows.remove(like);
        return StubServer.Response.ok(json(like));
    }

    /** DELETE /api/Show?showId=: removes an own post (with its comments and likes) or comment. */
    private StubServer.Response delete(StubServer.Request r) throws Exception {
        String me = userId(r.account);
        Show sh = find(r.param("showId").trim());
        if (sh == null) return StubServer.Response.error(404, "The post no longer exists.");
        Show parent = sh.parentId == null ? null : find(sh.parentId);
        if (!me.equals(sh.ownerId) && (parent == null || !me.equals(parent.ownerId))) {
            return StubServer.Response.error(403, "Only the author can delete this.");
        }
        shows.removeIf(x -> x == sh || sh.id.equals(x.parentId));
        return StubServer.Response.ok(json(sh));
    }

    private Show create(StubServer.Request r, String parentId, String type, String content) {
        Show sh = new Show();
        sh.id = s.newId();
        sh.parentId = parentId;
        sh.type = type;
        sh.title = "";
        sh.content = content;
        sh.ownerId = userId(r.account);
        sh.owner = person(r.account);
        return sh;
    }

    private Show myLike(StubServer.Request r, String postId) {
        String me = userId(r.account);
        for (Show sh : shows) if ("Like".equals(sh.type) && postId.equals(sh.parentId) && me.equals(sh.ownerId)) return sh;
        return null;
    }

    private Show find(String id) {
        for (Show sh : shows) if (sh.id.equals(id)) return sh;
        return null;
    }

    /** A show as the app parses it: Files, Owner and Replayor are JSON text. */
    private JSONObject json(Show sh) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Id", sh.id);
        o.put("ParentShowId", sh.parentId == null ? JSONObject.NULL : sh.parentId);
        o.put("Type", sh.type);
        o.put("Title", sh.title);
        o.put("Content", sh.content);
        o.put("CreateTime", ScheduleApi.iso(sh.created));
        o.put("Files", sh.files.toString());
        o.put("Owner", person(s, sh.ownerId, sh.owner).toString());
        o.put("Replayor", sh.replayorId == null ? JSONObject.NULL : person(s, sh.replayorId, sh.replayor).toString());
        return o;
    }

    private static final Comparator<Show> NEWEST_FIRST = (a, b) -> a.created != b.created
            ? Long.compare(b.created, a.created) : Long.compare(num(b.id), num(a.id));

    // ---- helpers shared by the areas of this group ----

    /** The doctor's user id: the doctor JSON's Id, else the account id. */
    static String userId(StubServer.Account a) {
        String id = a.doctor.optString("Id", "");
        return id.isEmpty() ? a.id : id;
    }

    /** {Id, DisplayName, DisplayImage} of an account, as posts and collections show their people. */
    static JSONObject person(StubServer.Account a) {
        JSONObject o = new JSONObject();
        try {
            o.put("Id", userId(a));
            o.put("DisplayName", a.doctor.optString("DisplayName", ""));
            o.put("DisplayImage", a.doctor.optString("DisplayImage", ""));
        } catch (JSONException ignored) {
        }
        return o;
    }

    /** The person with this user id as the accounts now have it, else the copy taken earlier (or just the id). */
    static JSONObject person(StubServer s, String userId, JSONObject earlier) throws JSONException {
        for (StubServer.Account a : s.accounts.values()) if (userId.equals(userId(a))) return person(a);
        return earlier != null ? earlier : new JSONObject().put("Id", userId);
    }

    /** The person with this user id as the circle shows them: an account, else a post's author. */
    synchronized JSONObject person(String userId) throws JSONException {
        JSONObject author = null;
        for (Show sh : shows) if (userId.equals(sh.ownerId)) author = sh.owner;
        return person(s, userId, author);
    }

    static long num(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    /** The request body: a JSON object, or form fields as one. */
    static JSONObject body(StubServer.Request r) throws Exception {
        String text = r.text().trim();
        if (text.startsWith("{")) return r.json();
        JSONObject o = new JSONObject();
        for (String kv : text.split("&")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=", 2);
            o.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        return o;
    }

    /** Runs a handler under the area's lock; an IllegalArgumentException (a bad query) answers 400. */
    static StubServer.Handler guard(Object lock, StubServer.Handler h) {
        return r -> {
            synchronized (lock) {
                try {
                    return h.handle(r);
                } catch (IllegalArgumentException e) {
                    return StubServer.Response.error(400, e.getMessage());
                }
            }
        };
    }

    /** An OData-like $filter of the form "[Prefix/]Field op number" on one numeric field. */
    static class Filter {
        private static final Pattern P = Pattern.compile("(?i)^\\s*(?:\\w+/)?(\\w+)\\s+(lt|le|gt|ge|eq|ne)\\s+'?(-?\\d+)'?\\s*$");
        String op;
        long value;

        static Filter of(StubServer.Request r, String field) {
            Filter f = new Filter();
            String text = r.param("$filter");
            if (text.trim().isEmpty()) return f;
            Matcher m = P.matcher(text);
            if (!m.matches() || !m.group(1).equalsIgnoreCase(field)) throw new IllegalArgumentException("Unsupported $filter: " + text);
            f.op = m.group(2).toLowerCase();
            f.value = Long.parseLong(m.group(3));
            return f;
        }

        boolean test(long v) {
            if (op == null) return true;
            switch (op) {
                case "lt": return v < value;
                case "le": return v <= value;
                case "gt": return v > value;
                case "ge": return v >= value;
                case "eq": return v == value;
                default: return v != value;
            }
        }
    }
}
