// Stand-in for the app's backend (the /api/v1 HTTP API, the billing service's pay pages and the Aliyun OSS bucket
// "chairmassage"): a small in-memory server on the JDK's HttpServer, seeded from seed.json beside this class.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nc.liteapp.BuildConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Holds every table in one in-memory State read from seed.json, so changes last only while the
 * process runs. The API, pay-page and bucket handlers are synchronized on this object and share
 * its one seq counter for new ids.
 */
public final class BackendServer {

    public static class Account {
        public long userId;
        public String account = "", password = "", nick = "", sex = "", headUrl = "", token = "", wxId = "",
                receivingAddress = "", ipAddr = "";
        public double money, integral, vip;
        public long tokenCreateTime;
        public int role_type = 1;
    }

    public static class Good {
        public int goodId, type, integral;
        public String goodName = "", color = "", goodPictures = "", brand = "", model = "", goodDetail = "";
        public double carriage, unitPrice;
    }

    public static class Address {
        public long receivingAddressId, userId;
        public String receivingPeople = "", phone = "", addressDeatail = "";
        public int defaultAddress;
    }

    public static class Order {
        public int orderForGoodsId, status, consumeIntegral;
        public long userId, orderNo, createTime, deliveryTime, completeTime, receivingAddressId;
        public String goodIds = "", goodType = "", orderNums = "1";
        public double consumeMoney;
        public Good good;
        public Address receivingAddress;
    }

    public static class Coupon {
        public int couponId, type, status;
        public long userId;
        public double num;
        public String description = "", periodOfValidity = "", workingCondition = "";
    }

    public static class Record {
        public long recordDetailId, userId, createTime;
        public int inOrOut;
        public String money = "", type = "", description = "";
    }

    public static class Control {
        public int onlineControlId, online, type, version;
    }

    /** An Alipay (type "21") or WeChat (type "11") payment. Only tests set {@code status} to "TRADE_SUCCESS". */
    public static class Payment {
        public String no, type, description, deviceId;
        public long userId, createTime;
        public double money;
        public volatile String status = "WAIT_BUYER_PAY";
        public boolean applied;
        public Integer orderForGoodsId;
    }

    public static class Feedback {
        public String description, contactWay;
        public long createTime;
    }

    public static class OssObject {
        public String contentType;
        public byte[] bytes;
    }

    public static class State {
        public List<Good> goods = new ArrayList<>();
        public List<Control> online_control = new ArrayList<>();
        public List<Account> accounts = new ArrayList<>();
        public List<Address> addresses = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
        public List<Coupon> coupons = new ArrayList<>();
        public List<Record> records = new ArrayList<>();
        public Map<String, Payment> payments = new ConcurrentHashMap<>();
        public List<Feedback> feedback = new ArrayList<>();
        public Map<String, OssObject> oss = new ConcurrentHashMap<>();
    }

    private static final String API = "/api/v1/", BUCKET = "/chairmassage/", RECHARGE = "钱包充值", MASSAGE = "按摩支付";
    private static final Gson GSON = new Gson();

    public final State state;
    private final HttpServer server;
    private long seq = 100;

    private BackendServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                BackendServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            state = GSON.fromJson(in, State.class);
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(API, this::api);
        server.createContext("/pay/", this::payPage);
        server.createContext(BUCKET, this::oss);
        // The OSS SDK addresses a host name that is not Aliyun's as a domain bound to the bucket: /<objectKey>.
        server.createContext("/", this::oss);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer(port);
        b.server.start();
        return b;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("Backend stand-in listening on http://localhost:" + b.port() + API);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private synchronized void api(HttpExchange ex) throws IOException {
        Map<String, Object> res;
        try {
            Map<String, String> p = params(ex);
            res = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring(API.length()), p, ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = res(500, "服务器错误", null);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, Object> res(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    // ---------------------------------------------------------------- endpoints

    private Map<String, Object> route(String route, Map<String, String> p, HttpExchange ex) {
        Account me = account(lng(p, "userId", 0));
        switch (route) {
            case "GET user": return login(p);
            case "POST user": return register(p, null);
            case "POST wx_register": return register(p, p.get("unionid"));
            case "PUT user": return reset(p);
            case "GET wx_login": return wxLogin(p.getOrDefault("wxcode", ""));
            case "GET userInfo":
                return me == null ? res(401, "用户不存在，请重新登录", null) : res(200, "获取成功", profile(me));
            case "PUT user/update":
                if (me == null) return res(400, "用户不存在", null);
                me.headUrl = keep(p.get("headUrl"), me.headUrl);
                me.sex = keep(p.get("sex"), me.sex);
                me.nick = keep(p.get("nick"), me.nick);
                me.receivingAddress = keep(p.get("receivingAddress"), me.receivingAddress);
                return res(200, "修改成功", "");
            case "GET massage_achievement": return achievement(me);
            case "GET order/list_num":
                int status = (int) lng(p, "status", 0);
                return res(200, "获取成功", String.valueOf(mine(state.orders, me, o -> o.userId, o -> o.status == status).size()));
            case "GET online_control": return res(200, "获取成功", state.online_control);
            case "GET good/list":
                int type = (int) lng(p, "type", 0);
                return res(200, "获取成功", page(state.goods.stream().filter(g -> type == 0 || g.type == type)
                        .collect(Collectors.toList()), p));
            case "GET receiving_address":
                return me == null ? res(400, "用户不存在", null)
                        : res(200, "获取成功", page(mine(state.addresses, me, a -> a.userId, a -> true), p));
            case "POST receiving_address": return saveAddress(me, p, new Address());
            case "PUT receiving_address":
            case "DELETE receiving_address":
                Address a = me == null ? null : address(me.userId, lng(p, "receivingAddressId", -1));
                if (a == null) return res(400, "收货地址不存在", null);
                if (route.startsWith("PUT")) return saveAddress(me, p, a);
                state.addresses.remove(a);
                return res(200, "删除成功", "");
            case "POST order": return addOrder(me, p);
            case "GET order":
            case "PUT order":
            case "DELETE order":
                Order o = order((int) lng(p, "orderForGoodsId", -1));
                if (o == null) return res(400, "订单不存在", null);
                if (route.startsWith("GET")) return res(200, "获取成功", o);
                if (route.startsWith("DELETE")) {
                    state.orders.remove(o);
                    return res(200, "删除成功", "");
                }
                if (o.status != 2 || lng(p, "status", 0) != 3) return res(400, "订单状态错误", null);
                o.status = 3;
                o.completeTime = System.currentTimeMillis();
                return res(200, "确认收货成功", "");
            case "GET order/list":
                int st = (int) lng(p, "status", 0);
                List<Order> orders = mine(state.orders, me, x -> x.userId, x -> st == 0 || x.status == st);
                Collections.reverse(orders);
                return res(200, "获取成功", page(orders, p));
            case "POST pay": return pay(me, p, ex);
            case "GET pay_order": return payOrder(state.payments.get(p.getOrDefault("no", "")));
            case "GET record_detail":
                int io = (int) lng(p, "inOrOut", 0);
                List<Record> records = mine(state.records, me, r -> r.userId, r -> r.inOrOut == io);
                Collections.reverse(records);
                return res(200, "获取成功", page(records, p));
            case "POST coupon": return res(200, "获取成功", page(mine(state.coupons, me, c -> c.userId, c -> true), p));
            case "GET aliyun/token":
                Map<String, String> t = new LinkedHashMap<>();
                t.put("accessKeyId", "STS.stub-access-key-id");
                t.put("accessKeySecret", "stub-access-key-secret");
                t.put("securityToken", "stub-security-token-" + System.currentTimeMillis());
                t.put("expiration", Instant.ofEpochSecond(System.currentTimeMillis() / 1000 + 3600).toString());
                return res(200, "获取成功", t);
            case "POST feedback":
                Feedback f = new Feedback();
                f.description = p.getOrDefault("description", "");
                f.contactWay = p.getOrDefault("contactWay", "");
                f.createTime = System.currentTimeMillis();
                state.feedback.add(f);
                return res(200, "感谢您的反馈", "");
            default: return res(404, "接口不存在", null);
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        Account a = byPhone(decrypt(p.get("account")));
        String md5 = decrypt(p.get("password"));
        if (a == null || md5 == null || !md5.equalsIgnoreCase(a.password)) return res(400, "账号或密码错误", null);
        return res(200, "登录成功", profile(signIn(a)));
    }

    private Map<String, Object> register(Map<String, String> p, String unionid) {
        String phone = decrypt(p.get("account")), password = decrypt(p.get("password")), nick = decrypt(p.get("nick"));
        if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) return res(400, "参数错误", null);
        if (byPhone(phone) != null) return res(400, "该手机号已注册", null);
        Account a = new Account();
        a.userId = ++seq;
        a.account = phone;
        a.password = md5(password);
        a.nick = nick == null ? phone : nick;
        a.sex = p.getOrDefault("sex", "");
        a.wxId = unionid == null ? "" : unionid;
        state.accounts.add(a);
        return res(200, "注册成功", "");
    }

    private Map<String, Object> reset(Map<String, String> p) {
        Account a = byPhone(p.get("account"));
        if (a == null) return res(400, "该手机号未注册", null);
        if (blank(p.get("password"))) return res(400, "密码不能为空", null);
        a.password = md5(p.get("password"));
        return res(200, "密码重置成功", "");
    }

    private Map<String, Object> wxLogin(String unionid) {
        if (unionid.isEmpty()) return res(400, "微信授权失败", null);
        for (Account a : state.accounts) if (unionid.equals(a.wxId)) return res(200, "登录成功", profile(signIn(a)));
        return res(201, "微信账号未注册", unionid);
    }

    private Map<String, Object> achievement(Account me) {
        if (me == null) return res(400, "用户不存在", null);
        List<Record> records = mine(state.records, me, r -> r.userId, r -> true);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("couponNum", mine(state.coupons, me, c -> c.userId, c -> c.status == 0).size());
        m.put("massageAchievementId", me.userId);
        m.put("rechargeOnline", round(records.stream().filter(r -> r.inOrOut == 1)
                .mapToDouble(r -> Double.parseDouble(r.money)).sum()));
        // The app's massage packages cost 1 yuan per minute (10/20/30/60 yuan for 10/20/30/60 minutes).
        m.put("totalUseTime", (int) records.stream().filter(r -> r.inOrOut == 0 && MASSAGE.equals(r.type))
                .mapToDouble(r -> Double.parseDouble(r.money)).sum());
        m.put("userId", me.userId);
        return res(200, "获取成功", m);
    }

    private Map<String, Object> saveAddress(Account me, Map<String, String> p, Address a) {
        if (me == null) return res(400, "用户不存在", null);
        a.receivingPeople = keep(p.get("receivingPeople"), a.receivingPeople);
        a.phone = keep(p.get("phone"), a.phone);
        a.addressDeatail = keep(p.get("addressDeatail"), a.addressDeatail);
        a.defaultAddress = (int) lng(p, "defaultAddress", a.defaultAddress);
        if (a.receivingAddressId == 0) {
            a.receivingAddressId = ++seq;
            a.userId = me.userId;
            state.addresses.add(a);
        }
        if (a.defaultAddress == 1)
            for (Address other : state.addresses) if (other.userId == me.userId && other != a) other.defaultAddress = 0;
        return res(200, "保存成功", "");
    }

    private Map<String, Object> addOrder(Account me, Map<String, String> p) {
        if (me == null) return res(400, "请先登录", null);
        Good g = state.goods.stream().filter(x -> String.valueOf(x.goodId)
                .equals(p.getOrDefault("goodIds", "").split(",")[0].trim())).findFirst().orElse(null);
        Address a = address(me.userId, lng(p, "receivingAddressId", -1));
        if (g == null) return res(400, "商品不存在", null);
        if (a == null) return res(400, "请选择收货地址", null);
        int nums = Math.max(1, (int) lng(p, "orderNums", 1));
        Order o = new Order();
        switch (p.getOrDefault("payType", "")) {
            case "41":
                if (me.integral < g.integral * nums) return res(400, "积分不足", null);
                me.integral -= g.integral * nums;
                o.consumeIntegral = g.integral * nums;
                break;
            case "00":
                double cost = round(g.carriage + nums * g.unitPrice);
                if (me.money < cost) return res(400, "钱包余额不足", null);
                me.money = round(me.money - cost);
                o.consumeMoney = cost;
                record(me.userId, 0, cost, "商品购买", g.goodName);
                break;
            case "21":
            case "11":
                Payment paid = state.payments.values().stream().filter(x -> x.userId == me.userId && x.applied
                        && x.orderForGoodsId == null && isGoods(x)).findFirst().orElse(null);
                if (paid == null) return res(400, "订单未支付", null);
                o.consumeMoney = paid.money;
                paid.orderForGoodsId = o.orderForGoodsId = (int) ++seq;
                break;
            default:
                return res(400, "不支持的支付方式", null);
        }
        if (o.orderForGoodsId == 0) o.orderForGoodsId = (int) ++seq;
        o.userId = me.userId;
        o.createTime = System.currentTimeMillis();
        o.orderNo = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.createTime))) * 1000
                + o.orderForGoodsId % 1000;
        o.goodIds = String.valueOf(g.goodId);
        o.goodType = p.getOrDefault("goodType", "");
        o.orderNums = String.valueOf(nums);
        o.good = GSON.fromJson(GSON.toJson(g), Good.class);
        o.receivingAddress = GSON.fromJson(GSON.toJson(a), Address.class);
        o.receivingAddressId = a.receivingAddressId;
        o.status = 1;
        state.orders.add(o);
        return res(200, "下单成功", String.valueOf(o.orderForGoodsId));
    }

    private Map<String, Object> pay(Account me, Map<String, String> p, HttpExchange ex) {
        String type = p.getOrDefault("type", ""), description = p.getOrDefault("description", "");
        double money = round(Double.parseDouble(p.getOrDefault("money", "0")));
        if (type.equals("00")) {
            if (me == null || money <= 0) return res(400, "支付参数错误", null);
            if (me.money < money) return res(400, "钱包余额不足", null);
            me.money = round(me.money - money);
            record(me.userId, 0, money, description, "余额支付");
            return res(200, "支付成功", "");
        }
        Map<String, String> url = new LinkedHashMap<>();
        url.put("no", "");
        url.put("payUrl", "");
        if (!type.equals("21") && !type.equals("11")) return res(400, "不支持的支付方式", url);
        if (me == null || money <= 0) return res(400, "支付参数错误", url);
        Payment pm = new Payment();
        pm.createTime = System.currentTimeMillis();
        pm.no = pm.createTime + "" + (++seq);
        pm.type = type;
        pm.description = description;
        pm.deviceId = p.getOrDefault("deviceId", "");
        pm.userId = me.userId;
        pm.money = money;
        state.payments.put(pm.no, pm);
        String host = ex.getRequestHeaders().getFirst("Host");
        url.put("no", pm.no);
        url.put("payUrl", "http://" + (host == null ? "localhost:" + port() : host) + "/pay/" + pm.no);
        return res(200, "下单成功", url);
    }

    private Map<String, Object> payOrder(Payment pm) {
        Map<String, Object> d = new LinkedHashMap<>();
        if (pm == null) {
            d.put("tradeStatus", "TRADE_NOT_EXIST");
            return res(400, "交易不存在", d);
        }
        if ("TRADE_SUCCESS".equals(pm.status) && !pm.applied) {
            pm.applied = true;
            String channel = pm.type.equals("21") ? "支付宝支付" : "微信支付";
            Account a = account(pm.userId);
            if (RECHARGE.equals(pm.description)) {
                a.money = round(a.money + pm.money);
                record(pm.userId, 1, pm.money, RECHARGE, channel);
            } else {
                record(pm.userId, 0, pm.money, pm.description, channel);
            }
        }
        d.put("body", pm.description);
        d.put("createTime", pm.createTime);
        d.put("outTradeNo", pm.no);
        d.put("totalAmount", String.format("%.2f", pm.money));
        d.put("tradeStatus", pm.status);
        d.put("userId", pm.userId);
        return res(200, "查询成功", d);
    }

    // ---------------------------------------------------------------- pay page and OSS bucket

    private synchronized void payPage(HttpExchange ex) throws IOException {
        Payment pm = state.payments.get(ex.getRequestURI().getPath().substring("/pay/".length()));
        String html = pm == null ? "<html><body>交易不存在</body></html>"
                : "<html><head><meta charset=\"utf-8\"></head><body><h3>" + pm.description + "</h3><p>金额 "
                + String.format("%.2f", pm.money) + " 元</p><p>状态 " + pm.status + "</p></body></html>";
        send(ex, pm == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Unlike OSS, this handler reads no signature, query string or header but Content-Type. Any
     * PUT stores the body under the key, and every other method, DELETE included, answers with the
     * stored object rather than removing it.
     */
    private synchronized void oss(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String key = path.substring(path.startsWith(BUCKET) ? BUCKET.length() : 1);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (ex.getRequestMethod().equals("PUT")) {
            OssObject o = new OssObject();
            o.bytes = body;
            // With no Content-Type this stub stores image/jpeg, while OSS picks a type from the
            // key's extension or else uses application/octet-stream.
            o.contentType = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("image/jpeg");
            state.oss.put(key, o);
            ex.getResponseHeaders().set("ETag", "\"" + hex(digest(body)).toUpperCase() + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
            send(ex, 200, null, new byte[0]);
            return;
        }
        OssObject o = state.oss.get(key);
        // A missing key gets a plain-text body here, whereas OSS answers 404 with an XML error
        // document whose Code is NoSuchKey.
        if (o == null) send(ex, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, o.contentType, o.bytes);
    }

    // ---------------------------------------------------------------- helpers

    public Account account(long userId) {
        return state.accounts.stream().filter(a -> a.userId == userId).findFirst().orElse(null);
    }

    private Account byPhone(String phone) {
        return state.accounts.stream().filter(a -> a.account.equals(phone)).findFirst().orElse(null);
    }

    private Address address(long userId, long id) {
        return state.addresses.stream().filter(a -> a.userId == userId && a.receivingAddressId == id)
                .findFirst().orElse(null);
    }

    private Order order(int id) {
        return state.orders.stream().filter(o -> o.orderForGoodsId == id).findFirst().orElse(null);
    }

    private static boolean isGoods(Payment pm) {
        return !RECHARGE.equals(pm.description) && blank(pm.deviceId);
    }

    private static <T> List<T> mine(List<T> all, Account me, java.util.function.ToLongFunction<T> owner,
                                    Predicate<T> filter) {
        return all.stream().filter(x -> me != null && owner.applyAsLong(x) == me.userId && filter.test(x))
                .collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = (int) lng(p, "pageSize", 10), from = Math.min(all.size(), (int) lng(p, "page", 0) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private JsonObject profile(Account a) {
        JsonObject o = GSON.toJsonTree(a).getAsJsonObject();
        o.remove("password");
        return o;
    }

    private Account signIn(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.tokenCreateTime = System.currentTimeMillis();
        return a;
    }

    private void record(long userId, int inOrOut, double money, String type, String description) {
        Record r = new Record();
        r.recordDetailId = ++seq;
        r.userId = userId;
        r.createTime = System.currentTimeMillis();
        r.inOrOut = inOrOut;
        r.money = String.format("%.2f", money);
        r.type = type;
        r.description = description;
        state.records.add(r);
    }

    private static long lng(Map<String, String> p, String key, long def) {
        try {
            return (long) Double.parseDouble(p.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** An empty or absent field leaves the stored value as it is. */
    private static String keep(String value, String old) {
        return blank(value) ? old : value.trim();
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String decrypt(String s) {
        if (s == null) return null;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BuildConfig.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(BuildConfig.IV_STRING.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        return hex(digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] digest(byte[] b) {
        try {
            return MessageDigest.getInstance("MD5").digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
