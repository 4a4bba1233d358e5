/**
 * Stand-in for the MK SDK's account, config and billing server (not the real one): a small HTTP
 * server on loopback that keeps users, sessions, SMS codes and orders in memory and answers
 * the methods the SDK posts (form-urlencoded POST, JSON reply {"errorCode","errorMsg","data"}),
 * plus the plain pay page, web user centre and float ad picture (ad.png beside this file) it links
 * to. Tests and the start program change its settings and read its state through the public
 * methods below.
 */
package com.mk.server;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

public class MkServerStandIn {

    private static final String QQ_GROUP = "800800";
    private static final String QQ_PLAYER_GROUP = "123456789";
    private static final String SERVICE_MOBILE = "400-800-8000";
    private static final String QQ_GROUP_KEY = "k3y";
    private static final long CODE_VALID_MS = 5 * 60 * 1000;

    private static volatile MkServerStandIn instance;

    private final HttpServer server;
    private final String url;
    private final Random random = new SecureRandom();

    // 状态（全部在内存里）
    private final Map<String, User> users = new LinkedHashMap<>();      // 按账号
    private final Map<String, Session> sessions = new HashMap<>();      // 按会话 token
    private final Map<String, Code> codes = new HashMap<>();            // 每个手机号最后一条验证码
    private final Map<String, Opts> opts = new HashMap<>();             // 按账号的测试设置
    private final Map<String, Order> orders = new LinkedHashMap<>();    // 按订单号
    private final List<Map<String, String>> log = new ArrayList<>();
    private Map<String, String> lastOrder;
    private int nextUserId;
    private int nextOrderSeq;

    // 全局设置
    private boolean oneKey, forceUpdate, greyOut, floatAd;
    private int installFailures;
    private volatile boolean down, downPage;

    private static class User {
        String userId, account, password, phone;   // password null = 未设置密码
        int userType;                              // 1 账号, 2 手机, 3 游客
    }

    private static class Session {
        final User user;
        final String accessToken;
        boolean ended;
        Session(User user, String accessToken) { this.user = user; this.accessToken = accessToken; }
    }

    private static class Code {
        final String code;
        final int type;
        final long expires;
        boolean used;
        Code(String code, int type, long expires) { this.code = code; this.type = type; this.expires = expires; }
    }

    private static class Opts {
        boolean realNameRequired, orderRealName, notRealNamed;
        String tipMessage = "";
        int fcmStatus;
        boolean mayPlay = true;
        String tip = "";
    }

    private static class Order {
        final Map<String, String> params;
        boolean paid;
        Order(Map<String, String> params) { this.params = params; }
    }

    private MkServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        reset();
        System.out.println("[mk-server] listening on " + url);
    }

    /** Starts the server once per class loader and points mk.server.url at it. */
    public static synchronized MkServerStandIn start() {
        if (instance == null) {
            try {
                instance = new MkServerStandIn();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("mk.server.url", instance.url);
        return instance;
    }

    public static MkServerStandIn get() { return instance; }

    public String url() { return url; }

    /** Forgets all state; settings go back to their defaults (off). */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        codes.clear();
        opts.clear();
        orders.clear();
        log.clear();
        lastOrder = null;
        nextUserId = 10001;
        nextOrderSeq = 1;
        oneKey = false;
        forceUpdate = false;
        greyOut = false;
        floatAd = false;
        installFailures = 0;
        down = false;
        downPage = false;
    }

    // ---------------------------------------------------------------- settings

    public synchronized void setOneKey(boolean on) { oneKey = on; }

    public synchronized void setForceUpdate(boolean on) { forceUpdate = on; }

    public synchronized void setGreyOut(boolean on) { greyOut = on; }

    public synchronized void setInstallFailures(int n) { installFailures = n; }

    /** While down, every call is answered HTTP 503, as an unreachable server fails for the SDK. */
    public synchronized void setDown(boolean on) { down = on; }

    /** Down as setDown, but each 503 carries a gateway's HTML page instead of JSON. */
    public synchronized void setDownPage(boolean on) { down = on; downPage = on; }

    public synchronized void setFloatAd(boolean on) { floatAd = on; }

    /** Real name required at login: the user counts as not real-named until verifyIdCard. */
    public synchronized void setRealNameRequired(String account, boolean required) {
        opts(account).realNameRequired = required;
        opts(account).notRealNamed = required;
    }

    /** Orders need real name: the user counts as not real-named until verifyIdCard. */
    public synchronized void setOrderRealName(String account, boolean required) {
        opts(account).orderRealName = required;
        if (required) {
            opts(account).notRealNamed = true;
        }
    }

    public synchronized void setTip(String account, String tipMessage) { opts(account).tipMessage = tipMessage; }

    public synchronized void setFcmStatus(String account, int status) { opts(account).fcmStatus = status; }

    public synchronized void setMayPlay(String account, boolean mayPlay, String tip) {
        opts(account).mayPlay = mayPlay;
        opts(account).tip = tip;
    }

    // ---------------------------------------------------------------- test hooks

    public synchronized String createUser(String account, String password, String phone) {
        return addUser(account, password, phone == null ? "" : phone, 1).userId;
    }

    public synchronized String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.code;
    }

    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) {
            o.paid = true;
            System.out.println("[mk-server] order " + orderId + " marked paid");
        }
    }

    public synchronized void endSession(String token) {
        Session s = sessions.get(token);
        if (s != null) {
            s.ended = true;
            System.out.println("[mk-server] session " + token + " ended");
        }
    }

    /** The POSTs received with that method, oldest first. */
    public synchronized List<Map<String, String>> requests(String method) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> p : log) {
            if (method.equals(p.get("method"))) {
                list.add(new LinkedHashMap<>(p));
            }
        }
        return list;
    }

    public synchronized Map<String, String> lastOrder() {
        return lastOrder == null ? null : new LinkedHashMap<>(lastOrder);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                System.out.println("[mk-server] POST " + path + " " + p);
                if (down) {
                    reply(ex, 503, downPage ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                            downPage ? "<html><body>503 Service Unavailable</body></html>" : fail(503, "服务不可用").toString());
                    return;
                }
                JSONObject answer = answer(p);
                System.out.println("[mk-server] " + p.get("method") + " -> " + answer.optInt("errorCode") + " " + answer.optString("errorMsg"));
                reply(ex, 200, "application/json; charset=utf-8", answer.toString());
            } else if ("/ad.png".equals(path)) {
                reply(ex, 200, "image/png", Files.readAllBytes(Paths.get("stubs/com/mk/server/ad.png")));
            } else {
                Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
                System.out.println("[mk-server] " + ex.getRequestMethod() + " " + path + " " + q);
                String html = page(path, q);
                if (html == null) {
                    reply(ex, 404, "text/plain; charset=utf-8", "not found");
                } else {
                    reply(ex, 200, "text/html; charset=utf-8", html);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        reply(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---------------------------------------------------------------- methods

    private synchronized JSONObject answer(Map<String, String> p) throws JSONException {
        log.add(p);
        String method = param(p, "method");
        switch (method) {
            case "init":
                return ok("初始化成功", initData());
            case "install":
                if (installFailures > 0) {
                    installFailures--;
                    return fail(1, "安装上报失败");
                }
                return ok("成功", new JSONObject());
            case "register":
                return register(p);
            case "login":
                return login(p);
            case "autoLogin": {
                Session s = sessions.get(param(p, "token"));
                if (s == null || s.ended) {
                    return fail(1001, "登录已失效，请重新登录");
                }
                return ok("登录成功", userData(s.user));
            }
            case "getUsername":
                return ok("成功", new JSONObject().put("account", freeAccount("mk", 6)).put("password", randomAlnum(8)));
            case "getVerifyCode":
                return getVerifyCode(p);
            case "resetPassword": {
                String pwd = param(p, "newPassword");
                if (pwd.length() < 6) {
                    return fail(1006, "密码不能少于6位");
                }
                User u = userByPhone(param(p, "phone"));
                if (u == null) {
                    return fail(1001, "该手机号未绑定账号");
                }
                if (!useCode(param(p, "phone"), param(p, "code"), 2)) {
                    return fail(1003, "验证码错误");
                }
                u.password = pwd;
                return ok("密码修改成功", new JSONObject());
            }
            case "searchAccount": {
                User u = users.get(param(p, "account"));
                if (u == null) {
                    return fail(1001, "账号不存在");
                }
                return ok("成功", new JSONObject().put("phone", u.phone));
            }
            case "getPayWay":
                return ok("成功", new JSONObject().put("payWay", 2));
            case "getOrderStatus": {
                JSONArray list = new JSONArray();
                for (String id : param(p, "orderIds").split(",")) {
                    Order o = orders.get(id.trim());
                    if (o != null) {
                        list.put(new JSONObject().put("orderId", id.trim()).put("status", o.paid ? 1 : 0));
                    }
                }
                return ok("成功", list);
            }
            case "bindPhoneVerifyCode":
            case "setPassword":
            case "verifyIdCard":
            case "floatWinPush":
            case "reportRole":
            case "onlineHeart":
            case "createOrder": {
                Session s = sessions.get(param(p, "token"));
                if (s == null) {
                    return fail(1001, "登录已失效，请重新登录");
                }
                if (s.ended) {
                    return fail(3002, "登录已过期，请重新登录");
                }
                return sessionMethod(method, p, s.user);
            }
            default:
                return fail(1000, "未知的方法: " + method);
        }
    }

    private JSONObject initData() throws JSONException {
        return new JSONObject()
                .put("shanYanLogin", oneKey ? "1" : "0")
                .put("shanYanAppid", "mk-onekey")
                .put("greyOut", greyOut ? 2 : 0)
                .put("versionModel", new JSONObject()
                        .put("versionStatus", forceUpdate ? 1 : 0)
                        .put("downloadUrl", url + "/download"))
                .put("qqGroup", QQ_GROUP)
                .put("qqPlayerGroup", QQ_PLAYER_GROUP)
                .put("serviceMobile", SERVICE_MOBILE)
                .put("WCAccounts", "mkgame")
                .put("qqGroupKey", QQ_GROUP_KEY);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String account = param(p, "account");
        String password = param(p, "password");
        String phone = param(p, "phone");
        int type = toInt(param(p, "loginType"), 1);
        if (type == 3) {
            if (password.length() < 6) {
                return fail(1006, "密码不能少于6位");
            }
            return ok("注册成功", userData(addUser(freeAccount("g", 8), password, "", 3)));
        }
        if (type == 2) {
            if (!phone.matches("\\d{11}")) {
                return fail(1005, "请输入正确的手机号");
            }
            if (userByPhone(phone) != null) {
                return fail(1010, "该手机号已注册");
            }
            if (account.isEmpty()) {
                account = phone;
            }
        }
        if (!account.matches("[A-Za-z0-9]{6,20}")) {
            return fail(1009, "账号须为6-20位字母或数字");
        }
        if (users.containsKey(account)) {
            return fail(1010, "账号已被注册");
        }
        if (password.length() < 6) {
            return fail(1006, "密码不能少于6位");
        }
        if (type == 2 && !useCode(phone, param(p, "code"), 1, 4)) {
            return fail(1003, "验证码错误");
        }
        User u = type == 2 ? addUser(account, password, phone, 2) : addUser(account, password, "", 1);
        return ok("注册成功", userData(u));
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        int type = toInt(param(p, "loginType"), 1);
        User u;
        if (type == 4) {
            String phone = param(p, "phone");
            if (!useCode(phone, param(p, "code"), 4)) {
                return fail(1003, "验证码错误");
            }
            u = userOrNewByPhone(phone);
        } else if (type == 7) {
            String phone = OneKeyLoginManager.phoneForToken(param(p, "oneKeyToken"));
            if (phone == null) {
                return fail(1004, "一键登录token无效");
            }
            u = userOrNewByPhone(phone);
        } else {
            u = users.get(param(p, "account"));
            if (u == null) {
                return fail(1001, "账号不存在");
            }
            if (u.password == null || !u.password.equals(param(p, "password"))) {
                return fail(1002, "密码错误");
            }
        }
        return ok("登录成功", userData(u));
    }

    private JSONObject getVerifyCode(Map<String, String> p) throws JSONException {
        String phone = param(p, "phone");
        int type = toInt(param(p, "codeType"), 0);
        if (!phone.matches("\\d{11}")) {
            return fail(1005, "请输入正确的手机号");
        }
        if (type == 2 && userByPhone(phone) == null) {
            return fail(1001, "该手机号未绑定账号");
        }
        // The code is only printed to standard output and kept for lastCode. No text message goes
        // out to the phone, as it would from a real verify-code service, so a test must read the
        // code through lastCode to finish a register, login, reset or bind.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new Code(code, type, System.currentTimeMillis() + CODE_VALID_MS));
        System.out.println("[mk-server] SMS code " + code + " to " + phone + " (codeType " + type + ")");
        return ok("验证码已发送", new JSONObject());
    }

    /** Methods that need a live session; u is the session's user. */
    private JSONObject sessionMethod(String method, Map<String, String> p, User u) throws JSONException {
        switch (method) {
            case "bindPhoneVerifyCode": {
                String phone = param(p, "phone");
                if (!phone.matches("\\d{11}")) {
                    return fail(1005, "请输入正确的手机号");
                }
                User owner = userByPhone(phone);
                if (owner != null && owner != u) {
                    return fail(1010, "该手机号已绑定其他账号");
                }
                if (!useCode(phone, param(p, "code"), 3)) {
                    return fail(1003, "验证码错误");
                }
                u.phone = phone;
                return ok("绑定成功", new JSONObject());
            }
            case "setPassword": {
                String pwd = param(p, "newPassword");
                if (pwd.length() < 6) {
                    return fail(1006, "密码不能少于6位");
                }
                u.password = pwd;
                return ok("密码设置成功", new JSONObject());
            }
            case "verifyIdCard": {
                String idCard = param(p, "idCard");
                // Only three things are checked here: that the name is not blank, that the number
                // is 18 characters long, and that characters 7 to 14 parse as a yyyyMMdd birth
                // date. The number's check digit is never validated, and the name is never matched
                // against the number, as a real-name check against official records would do. Any
                // well-formed number therefore passes, and it clears notRealNamed for the
                // session's account.
                if (param(p, "realName").trim().isEmpty() || idCard.length() != 18) {
                    return fail(1007, "请填写正确的姓名和身份证号");
                }
                LocalDate birth;
                try {
                    birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (RuntimeException e) {
                    return fail(1007, "请填写正确的姓名和身份证号");
                }
                boolean adult = !birth.plusYears(18).isAfter(LocalDate.now());
                opts(u.account).notRealNamed = false;
                return ok("实名认证成功", new JSONObject().put("isLogin", adult ? "1" : "2"));
            }
            case "floatWinPush":
                return ok("成功", new JSONObject()
                        .put("floatWinOpen", floatAd ? 1 : 0)
                        .put("floatWinWidth", "300")
                        .put("floatWinHeight", "200")
                        .put("floatWinSkipUrl", url + "/floatWin")
                        .put("floatWinImgUrl", url + "/ad.png")
                        .put("floatWinDes", "<b>活动</b>")
                        .put("floatWinRatio", "0.5"));
            case "reportRole":
                return ok("上报成功", new JSONObject());
            case "onlineHeart":
                return ok("成功", new JSONObject());
            default: // createOrder
                Opts o = opts(u.account);
                if (o.orderRealName && o.notRealNamed) {
                    return fail(1008, "请先完成实名认证", new JSONObject().put("idCard", 2));
                }
                String orderId = "MK" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                        + String.format("%04d", nextOrderSeq++);
                Map<String, String> params = new LinkedHashMap<>(p);
                params.put("orderId", orderId);
                orders.put(orderId, new Order(params));
                lastOrder = params;
                return ok("下单成功", new JSONObject().put("orderId", orderId).put("payInfo", url + "/pay?orderId=" + orderId));
        }
    }

    // ---------------------------------------------------------------- pages

    private synchronized String page(String path, Map<String, String> q) {
        if ("/pay".equals(path)) {
            Order o = orders.get(param(q, "orderId"));
            if (o == null) {
                return html("收银台", "<p>订单不存在</p>"
                        + "<button onclick=\"MkH5PayPageBridge.closePage()\">关闭</button>");
            }
            String id = o.params.get("orderId");
            String amount = String.format("%.2f", toInt(param(o.params, "totalFee"), 0) / 100.0);
            // The finish button only calls MkH5PayPageBridge.onPaySuccess with the order id. No
            // payment is taken, and the Order stays unpaid, so getOrderStatus keeps reporting
            // status 0 until a test calls markPaid. A real cashier instead settles the order when
            // the player pays.
            return html("收银台", "<h3>订单支付</h3>"
                    + "<p>订单号：" + id + "</p>"
                    + "<p>商品：" + param(o.params, "productName") + "</p>"
                    + "<p>金额：¥" + amount + "</p>"
                    + "<p>状态：" + (o.paid ? "已支付" : "待支付") + "</p>"
                    + "<button onclick=\"MkH5PayPageBridge.onPaySuccess('" + id + "')\">完成支付</button> "
                    + "<button onclick=\"MkH5PayPageBridge.closePage()\">关闭</button>");
        }
        if ("/floatWin".equals(path)) {
            Session s = sessions.get(param(q, "token"));
            String name = s == null || s.ended ? "未登录" : s.user.account;
            return html("用户中心", "<h3>用户中心</h3>"
                    + "<p>账号：" + name + "</p>"
                    + button("账号管理", "gameCenter()")
                    + button("联系客服", "contactServer('" + QQ_GROUP + "')")
                    + button("客服电话", "tellPhoneNum('" + SERVICE_MOBILE + "')")
                    + button("加入玩家群", "joinQQGroup('" + QQ_GROUP_KEY + "')")
                    + button("退出登录", "logout()")
                    + button("关闭", "closePage()"));
        }
        return null;
    }

    private static String button(String text, String call) {
        return "<p><button onclick=\"MKWebCenterActivity." + call + "\">" + text + "</button></p>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + title + "</title></head>"
                + "<body style=\"font-family:sans-serif;padding:16px\">" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject userData(User u) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        Session s = new Session(u, UUID.randomUUID().toString().replace("-", ""));
        sessions.put(token, s);
        Opts o = opts(u.account);
        return new JSONObject()
                .put("userType", u.userType)
                .put("fcmStatus", o.fcmStatus)
                .put("tipMessage", o.tipMessage)
                .put("username", u.account)
                .put("userId", u.userId)
                .put("accessToken", s.accessToken)
                .put("token", token)
                .put("isLogin", o.mayPlay ? 1 : 0)
                .put("tip", o.tip)
                .put("phoneAuthType", 0)
                .put("orderAuthType", o.orderRealName ? 1 : 0)
                .put("idFlag", o.notRealNamed ? 1 : 0)
                .put("loginAuthType", o.realNameRequired ? 2 : 1)
                .put("phoneNumber", u.phone)
                .put("pwd_null", u.password == null ? 1 : 0);
    }

    private User addUser(String account, String password, String phone, int userType) {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.account = account;
        u.password = password;
        u.phone = phone;
        u.userType = userType;
        users.put(account, u);
        return u;
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (!phone.isEmpty() && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user of that phone, or a new phone user (account = the phone, no password). */
    private User userOrNewByPhone(String phone) {
        User u = userByPhone(phone);
        if (u == null) {
            u = addUser(users.containsKey(phone) ? freeAccount("mk", 6) : phone, null, phone, 2);
        }
        return u;
    }

    /** True (and the code used up) when code is the phone's last code, unexpired, of one of the types. */
    private boolean useCode(String phone, String code, int... types) {
        Code c = codes.get(phone);
        if (c == null || c.used || !c.code.equals(code) || System.currentTimeMillis() > c.expires) {
            return false;
        }
        for (int t : types) {
            if (c.type == t) {
                c.used = true;
                return true;
            }
        }
        return false;
    }

    private Opts opts(String account) {
        return opts.computeIfAbsent(account, k -> new Opts());
    }

    private String freeAccount(String prefix, int digits) {
        String account;
        do {
            account = prefix + String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
        } while (users.containsKey(account));
        return account;
    }

    private String randomAlnum(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String param(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static JSONObject ok(String msg, Object data) throws JSONException {
        return new JSONObject().put("errorCode", 0).put("errorMsg", msg).put("data", data);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return fail(code, msg, new JSONObject());
    }

    private static JSONObject fail(int code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("errorCode", code).put("errorMsg", msg).put("data", data);
    }
}
