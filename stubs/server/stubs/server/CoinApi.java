package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ScheduleApi.Refused;
import stubs.server.StubServer.Account;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

/**
 * Stand-in for the coins area of the health API (port 8866): the doctor's coin records, last week's coins,
 * the daily sign-in and withdrawals to Alipay. The balance lives in the account's doctor JSON, "Coins"
 * (all coins, frozen ones included) and "FreezeCoins" (coins held by withdrawals being processed), which
 * the account area returns. A withdrawal's Status is 10 submitted, 20 processing, 30 done, 40 failed.
 */
public class CoinApi {
    /** The coins one daily sign-in earns. */
    public static final double SIGN_IN_COINS = 5;

    private StubServer s;
    /** By doctor id: coin records {Id, OwnerId, CoinsTypeName, Description, ChangeCoins, ...}, oldest first. */
    private final Map<String, List<JSONObject>> records = new HashMap<>();
    /** By doctor id: withdrawals, oldest first. */
    private final Map<String, List<JSONObject>> exchanges = new HashMap<>();

    public void register(StubServer s) {
        this.s = s;
        s.addArea(this);
        try {
            // The seeded doctor's coins (AccountApi gives 100) were paid for consultations this week.
            Account doctor = s.accounts.get("13800000000");
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -4);
            record(doctor, 40, "Consult", "图文咨询", day.getTimeInMillis()).put("TargetUserName", "张三");
            day.add(Calendar.DAY_OF_MONTH, 3);
            record(doctor, 60, "Consult", "电话咨询", day.getTimeInMillis()).put("TargetUserName", "李四");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ScheduleApi.on(s, this, "GET", "/api/Coins/DoctorLastWeekCoins", this::lastWeek);
        ScheduleApi.on(s, this, "GET", "/api/Coins", r -> {
            List<JSONObject> list = new ArrayList<>(records(r.account));
            ScheduleApi.byCreateTime(list, r);
            return Response.ok(new JSONArray(ScheduleApi.page(list, r)));
        });
        ScheduleApi.on(s, this, "POST", "/api/Coins", this::signIn);
        ScheduleApi.on(s, this, "POST", "/api/exchanges", this::withdraw);
        ScheduleApi.on(s, this, "GET", "/api/exchanges/my", r -> {
            List<JSONObject> list = new ArrayList<>(exchanges(r.account));
            ScheduleApi.byCreateTime(list, r);
            return Response.ok(new JSONArray(ScheduleApi.page(list, r)));
        });
        ScheduleApi.on(s, this, "GET", "/api/exchanges/(\\d+)",
                r -> Response.ok(ScheduleApi.find(exchanges(r.account), r.group(1), "提现记录不存在")));
    }

    /**
     * GET DoctorLastWeekCoins?userId=: [{CreateDate "yyyy-MM-dd'T'00:00:00", ChangeCoins}] for each of the last
     * 7 days, today last; ChangeCoins sums the coins earned that day. The signed-in doctor's, whatever userId says.
     */
    private Response lastWeek(Request r) throws JSONException {
        JSONArray out = new JSONArray();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -6);
        for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            String date = ScheduleApi.dayStart(day.getTimeInMillis());
            double earned = 0;
            for (JSONObject rec : records(r.account)) {
                if (sameDay(rec.getString("CreateTime"), date) && rec.getDouble("ChangeCoins") > 0) earned += rec.getDouble("ChangeCoins");
            }
            out.put(new JSONObject().put("CreateDate", date).put("ChangeCoins", amount(earned)));
        }
        return Response.ok(out);
    }

    /** POST {UserId, CoinsTypeName "SignIn", Description}: 201 with the coin record; a second sign-in the same day is refused (400). */
    private Response signIn(Request r) throws Exception {
        JSONObject in = r.json();
        if (!"SignIn".equalsIgnoreCase(in.optString("CoinsTypeName"))) throw new Refused(400, "不支持的金币类型");
        String today = ScheduleApi.dayStart(System.currentTimeMillis());
        for (JSONObject rec : records(r.account)) {
            if ("SignIn".equals(rec.getString("CoinsTypeName")) && sameDay(rec.getString("CreateTime"), today)) {
                throw new Refused(400, "今天已经签到过了");
            }
        }
        String description = in.optString("Description").trim();
        return Response.status(201, addCoins(r.account, SIGN_IN_COINS, "SignIn", description.isEmpty() ? "每日签到" : description));
    }

    /**
     * POST /api/exchanges {Quantity, Method 0 (Alipay), PayeeAccount (11 digits or an e-mail address), PayeeName}:
     * 201 {Id, UserId, Quantity, Total, Method, PayeeAccount, PayeeName, Status 10, CreateTime}. The amount must be
     * above 0 and at most Coins - FreezeCoins; it is frozen until the withdrawal is done or fails.
     */
    private Response withdraw(Request r) throws Exception {
        JSONObject in = r.json();
        if (in.optInt("Method", -1) != 0) throw new Refused(400, "不支持的提现方式");
        return Response.status(201, withdraw(r.account, in.optDouble("Quantity", 0), in.optString("PayeeAccount"), in.optString("PayeeName")));
    }

    /** A withdrawal to Alipay as the doctor asks for it, checked and frozen as above. */
    public synchronized JSONObject withdraw(Account a, double amount, String payeeAccount, String payeeName) throws Exception {
        double quantity = Math.round(amount * 100) / 100.0;
        String payee = payeeAccount.trim();
        String name = payeeName.trim();
        if (!(quantity > 0)) throw new Refused(400, "提现金额必须大于0");
        if (quantity > coins(a) - frozen(a) + 1e-9) throw new Refused(400, "可提现金额不足");
        if (!payee.matches("\\d{11}") && !payee.matches("[a-zA-Z0-9_.]+@[a-zA-Z0-9-_]+\\.[a-zA-Z]+")) {
            throw new Refused(400, "支付宝账号不正确");
        }
        if (name.isEmpty()) throw new Refused(400, "收款人姓名不能为空");
        JSONObject e = new JSONObject().put("Id", Integer.parseInt(s.newId())).put("UserId", Integer.parseInt(a.id))
                .put("Quantity", amount(quantity)).put("Total", amount(quantity)).put("Method", 0)
                .put("PayeeAccount", payee).put("PayeeName", name).put("Status", 10)
                .put("CreateTime", ScheduleApi.iso(System.currentTimeMillis()));
        a.doctor.put("FreezeCoins", amount(frozen(a) + quantity));
        exchanges(a).add(e);
        return e;
    }

    /**
     * Adds a coin record and changes the doctor's Coins by amount (negative to take coins away). For the areas
     * that pay doctors, and for sign-ins and finished withdrawals.
     */
    public synchronized JSONObject addCoins(Account a, double amount, String typeName, String description) throws JSONException {
        JSONObject rec = record(a, amount, typeName, description, System.currentTimeMillis());
        a.doctor.put("Coins", amount(coins(a) + amount));
        return rec;
    }

    /** Writes a coin record made at time, leaving the balance as it is. */
    private JSONObject record(Account a, double amount, String typeName, String description, long time) throws JSONException {
        String at = ScheduleApi.iso(time);
        JSONObject rec = new JSONObject().put("Id", Integer.parseInt(s.newId())).put("OwnerId", Integer.parseInt(a.id))
                .put("CreatorId", Integer.parseInt(a.id)).put("CoinsTypeName", typeName).put("Description", description)
                .put("ChangeCoins", amount(amount)).put("SystemTax", 0).put("SettlementStatus", 4)
                .put("SettlementCoins", amount(amount)).put("CreateTime", at).put("UpdateTime", at);
        records(a).add(rec);
        return rec;
    }

    /**
     * Moves a withdrawal on, as the people paying them out would: 20 processing; 30 done (the coins leave the
     * balance and a coin record is written); 40 failed (the coins are unfrozen). A finished one doesn't move.
     */
    public synchronized JSONObject processExchange(Account a, String exchangeId, int status) throws Exception {
        JSONObject e = ScheduleApi.find(exchanges(a), exchangeId, "提现记录不存在");
        int current = e.getInt("Status");
        if (current >= 30 || status <= current || status > 40 || status % 10 != 0) {
            throw new IllegalStateException("withdrawal " + exchangeId + " can't go from " + current + " to " + status);
        }
        String now = ScheduleApi.iso(System.currentTimeMillis());
        double quantity = e.getDouble("Quantity");
        if (!e.has("OperationTime")) e.put("OperationTime", now);
        if (status >= 30) {
            e.put("CompleteTime", now);
            a.doctor.put("FreezeCoins", amount(frozen(a) - quantity));
            if (status == 30) addCoins(a, -quantity, "Exchange", "提现到支付宝").put("ExchangeNumber", e.get("Id"));
        }
        e.put("Status", status);
        return e;
    }

    private List<JSONObject> records(Account a) {
        return records.computeIfAbsent(a.id, k -> new ArrayList<>());
    }

    private List<JSONObject> exchanges(Account a) {
        return exchanges.computeIfAbsent(a.id, k -> new ArrayList<>());
    }

    private static double coins(Account a) {
        return a.doctor.optDouble("Coins", 0);
    }

    private static double frozen(Account a) {
        return a.doctor.optDouble("FreezeCoins", 0);
    }

    private static boolean sameDay(String time, String dayStart) {
        return time.regionMatches(0, dayStart, 0, 10);
    }

    /** Rounded to cents; a whole number stays a whole number in the JSON. */
    private static Number amount(double value) {
        double v = Math.round(value * 100) / 100.0;
        return v == Math.rint(v) ? (Number) (long) v : (Number) v;
    }
}
