package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.server.StubServer.Account;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

/**
 * Stand-in for the account area of the health API (port 8866) and the log-in of the IM API (port
 * 8855): log-in and log-off, the doctor's account and profile, registration and password reset with
 * SMS codes (the code is written to the server log instead of being sent), hospitals and
 * departments, service prices, check items, quick replies, the app's latest version and feedback.
 * Written from the app's callers; the data lives in memory.
 */
public class AccountApi {
    private static final String[] HOSPITALS = {"First City Hospital", "Riverside People's Hospital", "Eastern Medical Center"};
    private static final String[] DEPARTMENTS = {"Internal Medicine", "Surgery", "Pediatrics", "Cardiology", "Dermatology", "Ophthalmology"};
    /** Department ids of each hospital, hospital ids being 1, 2, 3. */
    private static final int[][] HOSPITAL_DEPARTMENTS = {{1, 2, 3, 4}, {1, 2, 5}, {3, 4, 6}};
    private static final int[] TITLES = {1, 2, 4, 8};
    private static final String[] SYSTEM_CHECK_ITEMS = {"Blood routine", "Blood pressure", "Electrocardiogram"};
    private static final String[] SYSTEM_QUICK_REPLIES = {"Please describe your symptoms in detail.", "Please upload your latest test results.", "I will reply as soon as possible."};
    private static final String PACKAGE = "fzzs-doctor-1.1.apk";

    private StubServer s;
    private final SecureRandom random = new SecureRandom();
    /** The last SMS code sent, by phone number. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> emails = new HashMap<>();
    /** By doctor id: service prices, check items (ConsultingType), quick replies. */
    private final Map<String, List<JSONObject>> prices = new HashMap<>();
    private final Map<String, List<JSONObject>> checkItems = new HashMap<>();
    private final Map<String, List<JSONObject>> quickReplies = new HashMap<>();
    public final List<JSONObject> feedbacks = new ArrayList<>();

    public void register(StubServer s) {
        this.s = s;
        s.addArea(this);
        try {
            Account a = createDoctor("1", "13800000000", "123456", "Dr. Li Wei", 2, 1, 4);
            a.doctor.put("Gender", 1).put("Coins", 100).put("DisplayImage", "Portraits/Doctor/1.png");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        s.on(StubServer.ANY, "POST", "/Account/Login", this::login);
        s.on(StubServer.ANY, "POST", "/Account/LogOff", req -> {
            s.signOut(req);
            return Response.status(200, null);
        });
        s.on(StubServer.HEALTH, "GET", "/api/Account/Doctor", s.auth(this::getDoctor));
        s.on(StubServer.HEALTH, "PUT", "/api/Account/Doctor", s.auth(this::putDoctor));
        s.on(StubServer.HEALTH, "POST", "/api/Account/Doctor", this::registerDoctor);
        s.on(StubServer.HEALTH, "PUT", "/api/Account/ForgetPassword", this::forgetPassword);
        s.on(StubServer.HEALTH, "POST", "/api/SmsCode/SendCode", this::sendCode);
        s.on(StubServer.HEALTH, "GET", "/api/SmsCode", req -> codeMatches(req.param("phonenumber"), req.param("code"))
                ? Response.status(200, null) : Response.error(400, "验证码错误"));
        s.on(StubServer.HEALTH, "GET", "/api/Hospital/Hospitals", this::hospitals);
        s.on(StubServer.HEALTH, "GET", "/api/Hospital/Departments", this::departments);
        s.on(StubServer.HEALTH, "GET", "/api/ServicePrice/GetList", s.auth(req -> Response.ok(new JSONArray(prices(req.account)))));
        s.on(StubServer.HEALTH, "PUT", "/api/ServicePrice/batches", s.auth(this::putPrices));
        s.on(StubServer.HEALTH, "GET", "/api/(ConsultingType|QuickReply)/GetList", s.auth(this::listItems));
        s.on(StubServer.HEALTH, "POST", "/api/(ConsultingType|QuickReply)", s.auth(this::addItem));
        s.on(StubServer.HEALTH, "PUT", "/api/(ConsultingType|QuickReply)/(\\d+)", s.auth(this::changeItem));
        s.on(StubServer.HEALTH, "DELETE", "/api/(ConsultingType|QuickReply)/(\\d+)", s.auth(this::changeItem));
        s.on(StubServer.HEALTH, "GET", "/api/versions/latest", this::latestVersion);
        s.on(StubServer.HEALTH, "GET", "/Download/" + PACKAGE.replace(".", "\\."), req -> new Response(200,
                "stand-in update package, not a signed APK".getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive"));
        s.on(StubServer.HEALTH, "POST", "/api/feedbacks", s.auth(this::feedback));
        s.on(StubServer.IM, "GET", "/QRCode/(\\d+)\\.png", this::qrCode);
        s.on(StubServer.ANY, "GET", "/Portraits/Doctor/(\\d+)\\.png", this::portrait);
    }

    /** The doctor's account with this Doctor.Id (which is also Account.id), or null. */
    public StubServer.Account doctor(String id) {
        for (Account a : s.accounts.values()) {
            if (a.id.equals(id)) return a;
        }
        return null;
    }

    private synchronized Account createDoctor(String id, String phone, String password, String name, int title,
                                              int hospitalId, int departmentId) throws JSONException {
        Account a = new Account();
        a.id = id;
        a.phone = phone;
        a.password = password;
        a.doctor.put("Id", Integer.parseInt(id)).put("DisplayName", name).put("DisplayImage", "")
                .put("QRCode", "http://api.example:8855/QRCode/" + id + ".png").put("Title", title).put("Gender", 0)
                .put("Coins", 0).put("FreezeCoins", 0).put("InviteCode", String.format("D%05d", Integer.parseInt(id)))
                .put("DoctorHospitalDepartments", new JSONArray());
        if (hospitalId > 0) setHospitalDepartment(a.doctor, hospitalId, departmentId);
        emails.put(id, phone + "@mail.example");
        s.accounts.put(phone, a);
        return a;
    }

    private Response login(Request req) {
        JSONObject body = req.json();
        Account a = s.accounts.get(body.optString("UserName"));
        if (a == null || !a.password.equals(body.optString("Password"))) {
            return Response.error(400, "用户名或密码不正确");
        }
        Response resp = Response.status(200, null);
        s.signIn(req, resp, a);
        return resp;
    }

    private synchronized Response getDoctor(Request req) throws JSONException {
        if (!req.param("id").isEmpty()) {
            Account a = doctor(req.param("id"));
            if (a == null) return Response.error(404, "医生不存在");
            return Response.ok(new JSONObject(a.doctor.toString()).put("PhoneNumber", a.phone));
        }
        return Response.ok(new JSONObject().put("PhoneNumber", req.account.phone)
                .put("Email", emails.get(req.account.id)).put("Doctor", req.account.doctor));
    }

    private synchronized Response putDoctor(Request req) throws JSONException {
        Account a = doctor(req.param("id"));
        if (a == null) return Response.error(404, "医生不存在");
        if (a != req.account) return Response.error(403, "只能修改自己的资料");
        JSONObject body = req.json();
        JSONObject d = a.doctor;
        JSONArray links = body.optJSONArray("HospitalDepartments");
        if (links != null && links.length() > 0) {
            JSONObject current = hospitalDepartment(d);
            int hospitalId = current == null ? 0 : current.optInt("HospitalId");
            int departmentId = current == null ? 0 : current.optInt("DepartmentId");
            for (int i = 0; i < links.length(); i++) {
                JSONObject link = links.getJSONObject(i);
                hospitalId = link.optInt("HospitalId", hospitalId);
                departmentId = link.optInt("DepartMentId", link.optInt("DepartmentId", departmentId));
            }
            if (hospitalId < 1 || hospitalId > HOSPITALS.length || departmentId < 1 || departmentId > DEPARTMENTS.length) {
                return Response.error(400, "医院或科室不存在");
            }
            setHospitalDepartment(d, hospitalId, departmentId);
        }
        if (body.has("Gender")) {
            int gender = body.optInt("Gender", -1);
            if (gender < 0 || gender > 2) return Response.error(400, "性别不正确");
            d.put("Gender", gender);
        }
        if (body.has("Title")) {
            int title = body.optInt("Title");
            if (!isTitle(title)) return Response.error(400, "职称不正确");
            d.put("Title", title);
        }
        if (!body.optString("Account").trim().isEmpty()) d.put("DisplayName", body.optString("Account").trim());
        if (body.has("DisplayImage")) d.put("DisplayImage", body.optString("DisplayImage"));
        return Response.ok(d);
    }

    private synchronized Response registerDoctor(Request req) throws JSONException {
        JSONObject body = req.json();
        String phone = body.optString("PhoneNum").trim();
        String password = body.optString("Password");
        String name = body.optString("Account").trim();
        if (!codeMatches(phone, body.optString("code"))) return Response.error(400, "验证码错误");
        if (s.accounts.containsKey(phone)) return Response.error(400, "该手机号已注册");
        if (password.length() < 6 || !password.equals(body.optString("ConfirmPassword"))) {
            return Response.error(400, "密码不正确");
        }
        if (name.isEmpty()) return Response.error(400, "请填写姓名");
        int title = body.optInt("Title");
        if (!isTitle(title)) return Response.error(400, "职称不正确");
        JSONObject link = body.optJSONArray("HospitalDepartments") == null ? null : body.getJSONArray("HospitalDepartments").optJSONObject(0);
        int hospitalId = link == null ? 0 : link.optInt("HospitalId");
        int departmentId = link == null ? 0 : link.optInt("DepartmentId");
        if (link != null && (hospitalId < 1 || hospitalId > HOSPITALS.length || !inHospital(hospitalId, departmentId))) {
            return Response.error(400, "医院或科室不存在");
        }
        Account a = createDoctor(s.newId(), phone, password, name, title, hospitalId, departmentId);
        if (!body.optString("DisplayImage").isEmpty()) a.doctor.put("DisplayImage", body.optString("DisplayImage"));
        if (!body.optString("Email").isEmpty()) emails.put(a.id, body.optString("Email"));
        smsCodes.remove(phone);
        return Response.ok(a.doctor);
    }

    private synchronized Response forgetPassword(Request req) {
        JSONObject body = req.json();
        String phone = body.optString("PhoneNum").trim();
        String password = body.optString("Password");
        Account a = s.accounts.get(phone);
        if (!codeMatches(phone, body.optString("Code"))) return Response.error(400, "验证码错误");
        if (a == null) return Response.error(400, "该手机号未注册");
        if (password.length() < 6 || !password.equals(body.optString("ConfirmPassword"))) {
            return Response.error(400, "密码不正确");
        }
        a.password = password;
        smsCodes.remove(phone);
        return Response.status(200, null);
    }

    private synchronized Response sendCode(Request req) {
        JSONObject body = req.json();
        String phone = body.optString("PhoneNumber").trim();
        if (!phone.matches("1\\d{10}")) return Response.error(400, "手机号码不正确");
        boolean registered = s.accounts.containsKey(phone);
        if (body.optBoolean("IsRegister") && registered) return Response.error(400, "该手机号已注册");
        if (!body.optBoolean("IsRegister") && !registered) return Response.error(400, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        s.log("SMS code for " + phone + ": " + code);
        return Response.status(200, null);
    }

    private synchronized boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private Response hospitals(Request req) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= HOSPITALS.length; i++) list.put(hospital(i));
        return Response.ok(list);
    }

    private Response departments(Request req) throws JSONException {
        int hospitalId;
        try {
            hospitalId = Integer.parseInt(req.param("id"));
        } catch (NumberFormatException e) {
            return Response.error(400, "医院编号不正确");
        }
        if (hospitalId < 1 || hospitalId > HOSPITALS.length) return Response.error(404, "医院不存在");
        JSONArray list = new JSONArray();
        for (int d : HOSPITAL_DEPARTMENTS[hospitalId - 1]) list.put(department(d));
        return Response.ok(list);
    }

    private synchronized List<JSONObject> prices(Account a) throws JSONException {
        List<JSONObject> list = prices.get(a.id);
        if (list == null) {
            list = new ArrayList<>();
            int[][] seed = {{1, 0, 5}, {2, 0, 20}, {4, 24, 10}, {4, 6, 30}};
            for (int[] p : seed) {
                JSONObject price = new JSONObject().put("Id", Integer.parseInt(s.newId())).put("OwnerId", Integer.parseInt(a.id))
                        .put("ServicePriceType", p[0]).put("Price", p[2]);
                if (p[1] > 0) price.put("ReplyTime", p[1]);
                list.add(price);
            }
            prices.put(a.id, list);
        }
        return list;
    }

    private synchronized Response putPrices(Request req) throws JSONException {
        JSONArray changes = req.jsonArray();
        Map<JSONObject, Double> updates = new HashMap<>();
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            JSONObject price = null;
            for (JSONObject p : prices(req.account)) {
                if (p.getInt("Id") == change.optInt("Id")) price = p;
            }
            if (price == null) return Response.error(404, "价格不存在");
            double value;
            try {
                value = Double.parseDouble(change.optString("Price"));
            } catch (NumberFormatException e) {
                return Response.error(400, "价格不正确");
            }
            if (value < 0) return Response.error(400, "价格不正确");
            updates.put(price, value);
        }
        for (Map.Entry<JSONObject, Double> u : updates.entrySet()) u.getKey().put("Price", u.getValue());
        return Response.ok(new JSONArray(prices(req.account)));
    }

    /** Each doctor's check items or quick replies, started from the system items (which have no Creator). */
    private synchronized List<JSONObject> items(String area, Account a) throws JSONException {
        boolean quick = area.equalsIgnoreCase("QuickReply");
        Map<String, List<JSONObject>> byDoctor = quick ? quickReplies : checkItems;
        List<JSONObject> list = byDoctor.get(a.id);
        if (list == null) {
            list = new ArrayList<>();
            for (String text : quick ? SYSTEM_QUICK_REPLIES : SYSTEM_CHECK_ITEMS) {
                list.add(new JSONObject().put("Id", Integer.parseInt(s.newId())).put(quick ? "Content" : "Name", text)
                        .put("OwnerId", Integer.parseInt(a.id)));
            }
            byDoctor.put(a.id, list);
        }
        return list;
    }

    private synchronized Response listItems(Request req) throws JSONException {
        Account a = req.account;
        if (req.group(1).equalsIgnoreCase("ConsultingType") && !req.param("doctorId").isEmpty()) {
            a = doctor(req.param("doctorId"));
            if (a == null) return Response.error(404, "医生不存在");
        }
        JSONArray list = new JSONArray();
        for (JSONObject item : items(req.group(1), a)) list.put(itemJson(item));
        return Response.ok(list);
    }

    private synchronized Response addItem(Request req) throws JSONException {
        String key = req.group(1).equalsIgnoreCase("QuickReply") ? "Content" : "Name";
        String text = req.json().optString(key).trim();
        if (text.isEmpty()) return Response.error(400, "内容不能为空");
        JSONObject item = new JSONObject().put("Id", Integer.parseInt(s.newId())).put(key, text)
                .put("OwnerId", Integer.parseInt(req.account.id)).put("CreatorId", Integer.parseInt(req.account.id));
        items(req.group(1), req.account).add(0, item);
        return Response.ok(itemJson(item));
    }

    /** PUT changes an item the doctor created; DELETE removes any item from the doctor's own list. */
    private synchronized Response changeItem(Request req) throws JSONException {
        List<JSONObject> list = items(req.group(1), req.account);
        JSONObject item = null;
        for (JSONObject i : list) {
            if (String.valueOf(i.getInt("Id")).equals(req.group(2))) item = i;
        }
        if (item == null) return Response.error(404, "项目不存在");
        if (req.method.equals("DELETE")) {
            list.remove(item);
            return Response.status(200, null);
        }
        if (!item.has("CreatorId")) return Response.error(403, "系统项目不能修改");
        String key = req.group(1).equalsIgnoreCase("QuickReply") ? "Content" : "Name";
        String text = req.json().optString(key).trim();
        if (text.isEmpty()) return Response.error(400, "内容不能为空");
        item.put(key, text);
        return Response.ok(itemJson(item));
    }

    private JSONObject itemJson(JSONObject item) throws JSONException {
        JSONObject json = new JSONObject(item.toString());
        json.put("Owner", user(doctor(item.optString("OwnerId"))));
        if (item.has("CreatorId")) json.put("Creator", user(doctor(item.optString("CreatorId"))));
        return json;
    }

    private JSONObject user(Account a) throws JSONException {
        JSONObject user = new JSONObject().put("Role", "doctor");
        if (a == null) return user;
        return user.put("Id", a.doctor.get("Id")).put("DisplayName", a.doctor.optString("DisplayName"))
                .put("DisplayImage", a.doctor.optString("DisplayImage"));
    }

    private Response latestVersion(Request req) throws JSONException {
        if (!req.param("app").equals("doctor")) return Response.error(404, "没有这个应用");
        String host = req.header("host").isEmpty() ? "office.company.example:8866" : req.header("host");
        return Response.ok(new JSONObject().put("Code", 2).put("Name", "1.1").put("Description", "Faster log-in and bug fixes.")
                .put("PackagePath", "http://" + host + "/Download/" + PACKAGE));
    }

    private synchronized Response feedback(Request req) throws JSONException {
        String content = req.json().optString("Content");
        if (content.trim().isEmpty()) return Response.error(400, "反馈内容不能为空");
        JSONObject f = new JSONObject().put("Id", Integer.parseInt(s.newId())).put("UserId", Integer.parseInt(req.account.id))
                .put("Content", content);
        feedbacks.add(f);
        return Response.ok(f);
    }

    private static boolean isTitle(int title) {
        for (int t : TITLES) if (t == title) return true;
        return false;
    }

    private static boolean inHospital(int hospitalId, int departmentId) {
        for (int d : HOSPITAL_DEPARTMENTS[hospitalId - 1]) if (d == departmentId) return true;
        return false;
    }

    private static JSONObject hospital(int id) throws JSONException {
        return new JSONObject().put("Id", id).put("Name", HOSPITALS[id - 1]);
    }

    private static JSONObject department(int id) throws JSONException {
        return new JSONObject().put("Id", id).put("ParentDepartmentId", 0).put("Name", DEPARTMENTS[id - 1]);
    }

    private static JSONObject hospitalDepartment(JSONObject doctor) {
        JSONObject link = doctor.optJSONArray("DoctorHospitalDepartments").optJSONObject(0);
        return link == null ? null : link.optJSONObject("HospitalDepartment");
    }

    /** Sets the doctor's one hospital and department, keeping the link's Id once it has one. */
    private void setHospitalDepartment(JSONObject doctor, int hospitalId, int departmentId) throws JSONException {
        JSONObject link = doctor.getJSONArray("DoctorHospitalDepartments").optJSONObject(0);
        if (link == null) {
            link = new JSONObject().put("Id", Integer.parseInt(s.newId()));
            doctor.put("DoctorHospitalDepartments", new JSONArray().put(link));
        }
        link.put("HospitalDepartment", new JSONObject().put("Id", hospitalId * 100 + departmentId)
                .put("HospitalId", hospitalId).put("DepartmentId", departmentId)
                .put("Hospital", hospital(hospitalId)).put("Department", department(departmentId)));
    }

    /** The seeded doctor's portrait picture: a head and shoulders on a blue ground. */
    private Response portrait(Request req) throws Exception {
        if (doctor(req.group(1)) == null) return Response.error(404, "No such file.");
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x4A90C8));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(30, 14, 36, 36);
        g.fillOval(14, 56, 68, 60);
        g.dispose();
        return png(image);
    }

    private static Response png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Response(200, out.toByteArray(), "image/png");
    }

    /** The doctor's QR code picture; the code holds the link to the doctor's profile. */
    private Response qrCode(Request req) throws Exception {
        if (doctor(req.group(1)) == null) return Response.error(404, "医生不存在");
        boolean[][] m = QrCode.encode("http://api.example:8866/api/Account/Doctor?id=" + req.group(1));
        int scale = 8, quiet = 4, size = (m.length + 2 * quiet) * scale;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int my = y / scale - quiet, mx = x / scale - quiet;
                boolean dark = my >= 0 && mx >= 0 && my < m.length && mx < m.length && m[my][mx];
                image.setRGB(x, y, dark ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return png(image);
    }

    /** A QR code of version 3, error correction level L, byte mode, mask 0: up to 53 bytes. */
    static class QrCode {
        private static final int SIZE = 29, DATA = 55, ECC = 15;

        static boolean[][] encode(String text) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > DATA - 2) throw new IllegalArgumentException("too long for a version 3 QR code");
            byte[] codewords = new byte[DATA + ECC];
            int bit = 0;
            bit = append(codewords, bit, 4, 4);
            bit = append(codewords, bit, bytes.length, 8);
            for (byte b : bytes) bit = append(codewords, bit, b & 0xFF, 8);
            bit += Math.min(4, DATA * 8 - bit);
            bit = (bit + 7) / 8 * 8;
            for (int pad = 0xEC; bit < DATA * 8; pad ^= 0xEC ^ 0x11) bit = append(codewords, bit, pad, 8);
            byte[] divisor = divisor();
            for (int i = 0; i < DATA; i++) {
                int factor = (codewords[i] ^ codewords[DATA]) & 0xFF;
                System.arraycopy(codewords, DATA + 1, codewords, DATA, ECC - 1);
                codewords[DATA + ECC - 1] = 0;
                for (int j = 0; j < ECC; j++) codewords[DATA + j] ^= multiply(divisor[j] & 0xFF, factor);
            }

            boolean[][] m = new boolean[SIZE][SIZE];
            boolean[][] function = new boolean[SIZE][SIZE];
            for (int i = 0; i < SIZE; i++) {
                set(m, function, 6, i, i % 2 == 0);
                set(m, function, i, 6, i % 2 == 0);
            }
            int[][] finders = {{3, 3}, {SIZE - 4, 3}, {3, SIZE - 4}};
            for (int[] f : finders) {
                for (int dy = -4; dy <= 4; dy++) {
                    for (int dx = -4; dx <= 4; dx++) {
                        int x = f[0] + dx, y = f[1] + dy, dist = Math.max(Math.abs(dx), Math.abs(dy));
                        if (x >= 0 && y >= 0 && x < SIZE && y < SIZE) set(m, function, x, y, dist != 2 && dist != 4);
                    }
                }
            }
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) set(m, function, 22 + dx, 22 + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
            }
            drawFormat(m, function);

            int i = 0;
            for (int right = SIZE - 1; right >= 1; right -= 2) {
                if (right == 6) right = 5;
                for (int vert = 0; vert < SIZE; vert++) {
                    for (int j = 0; j < 2; j++) {
                        int x = right - j;
                        int y = ((right + 1) & 2) == 0 ? SIZE - 1 - vert : vert;
                        if (function[y][x]) continue;
                        if (i < codewords.length * 8) {
                            m[y][x] = ((codewords[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                            i++;
                        }
                        if ((x + y) % 2 == 0) m[y][x] = !m[y][x];
                    }
                }
            }
            return m;
        }

        private static int append(byte[] buf, int bit, int value, int length) {
            for (int k = length - 1; k >= 0; k--, bit++) {
                if (((value >>> k) & 1) != 0) buf[bit >>> 3] |= (byte) (0x80 >>> (bit & 7));
            }
            return bit;
        }

        /** Format bits for level L (01) and mask 0, with their BCH code. */
        private static void drawFormat(boolean[][] m, boolean[][] function) {
            int data = 1 << 3;
            int rem = data;
            for (int k = 0; k < 10; k++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
            int bits = (data << 10 | rem) ^ 0x5412;
            for (int k = 0; k <= 5; k++) set(m, function, 8, k, bit(bits, k));
            set(m, function, 8, 7, bit(bits, 6));
            set(m, function, 8, 8, bit(bits, 7));
            set(m, function, 7, 8, bit(bits, 8));
            for (int k = 9; k < 15; k++) set(m, function, 14 - k, 8, bit(bits, k));
            for (int k = 0; k < 8; k++) set(m, function, SIZE - 1 - k, 8, bit(bits, k));
            for (int k = 8; k < 15; k++) set(m, function, 8, SIZE - 15 + k, bit(bits, k));
            set(m, function, 8, SIZE - 8, true);
        }

        private static boolean bit(int value, int k) {
            return ((value >>> k) & 1) != 0;
        }

        private static void set(boolean[][] m, boolean[][] function, int x, int y, boolean dark) {
            m[y][x] = dark;
            function[y][x] = true;
        }

        private static byte[] divisor() {
            byte[] result = new byte[ECC];
            result[ECC - 1] = 1;
            int root = 1;
            for (int i = 0; i < ECC; i++) {
                for (int j = 0; j < ECC; j++) {
                    result[j] = multiply(result[j] & 0xFF, root);
                    if (j + 1 < ECC) result[j] ^= result[j + 1];
                }
                root = multiply(root, 2) & 0xFF;
            }
            return result;
        }

        private static byte multiply(int x, int y) {
            int z = 0;
            for (int i = 7; i >= 0; i--) {
                z = (z << 1) ^ ((z >>> 7) * 0x11D);
                z ^= ((y >>> i) & 1) * x;
            }
            return (byte) z;
        }
    }
}
