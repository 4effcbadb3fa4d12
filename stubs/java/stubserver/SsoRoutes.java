/*
 * Stand-in for the SSO server (login, user info, institution binding, portrait, QR web login),
 * the portal's register and forgot-password pages (captcha, SMS codes), the update check and the
 * home-page activity. Accounts live in Accounts; the rest of the state is kept here, in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.Accounts.Account;
import stubserver.StubServer.Req;

public class SsoRoutes {

    private static final Gson gson = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom random = new SecureRandom();

    /** QR text -> "pending", "scanned" or "confirmed:<UserId>". */
    private static final Map<String, String> qrLogins = new ConcurrentHashMap<>();

    /** A portal browser session, named by the SID cookie set with the captcha. */
    static class Session {
        String captcha = "";
        /** The mobile whose SMS code this session confirmed (forgot password). */
        String verifiedMobile;
    }

    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** mobile -> last SMS code sent; "mobile date" -> sends that day. */
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, Integer> smsSends = new ConcurrentHashMap<>();

    /** The running activity shown on the home page. */
    private static Map<String, Object> activity;
    private static byte[] defaultPortrait;

    static void register() {
        System.setProperty("java.awt.headless", "true");
        newQrLogin("qr-login-1");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        activity = new LinkedHashMap<>();
        activity.put("name", "每日打卡挑战");
        activity.put("imgUrl", "http://sso.example/sso/activity/banner.png");
        activity.put("htmlUrl", "http://sso.example/sso/activity/index.html");
        activity.put("eTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(end.getTime()));

        StubServer.route("sso.example", "/sso/home/LinkQRCode", SsoRoutes::linkQr);
        StubServer.route("sso.example", "/sso/home/qrcodelogincommit", SsoRoutes::commitQr);
        StubServer.route("sso.studyhub.example", "/oauth/api/oauth/password", SsoRoutes::login);
        StubServer.route("sso.studyhub.example", "/api/user/accessToken/*", SsoRoutes::userInfo);
        for (String host : new String[]{"sso.example", "sso.portal.example"}) {
            StubServer.route(host, "/api/account/*", SsoRoutes::boundUser);
            StubServer.route(host, "/sso/pic/*", SsoRoutes::picture);
        }
        StubServer.route("sso.example", "/api/OrgAccountRelation", SsoRoutes::orgRelation);
        StubServer.route("sso.example", "/api/orgaccountrelation/ip", SsoRoutes::bindByIp);
        StubServer.route("sso.studyhub.example", "/sso/m/portrait", SsoRoutes::portrait);
        StubServer.route("sso.example", "/sso/m/updateuser", SsoRoutes::updateUser);

        StubServer.route("updates.example", "/app/version.ashx", SsoRoutes::version);
        StubServer.route("updates.example", "/app/psmc.apk", req -> req.send(200,
                "application/vnd.android.package-archive", "stand-in psmc.apk, version 2\n".getBytes(StandardCharsets.UTF_8)));
        StubServer.route("mobile.studyhub.example", "/psmcapi/api/v1.0/activity/get", req -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("errorCode", 0);
            r.put("errorMessage", "");
            r.put("data", Collections.singletonList(activity));
            req.json(gson.toJson(r));
        });
        StubServer.route("sso.example", "/sso/activity/banner.png", req -> req.send(200, "image/png", banner()));
        StubServer.route("sso.example", "/sso/activity/index.html", req -> req.send(200, "text/html; charset=utf-8",
                ("<html><head><meta charset=\"utf-8\"><title>" + activity.get("name") + "</title></head><body>"
                        + "<h2>" + activity.get("name") + "</h2><p>每天打卡学习，连续打卡赢取奖励。</p>"
                        + "<p>截止时间：" + activity.get("eTime") + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));

        StubServer.route("portal.example", "/myaccount/BuildImageCode.aspx", SsoRoutes::captcha);
        StubServer.route("portal.example", "/myaccount/RealName/Server.aspx", SsoRoutes::portalServer);
        StubServer.route("portal.example", "/myaccount/RealName/SubmitFindPsdByMobile.aspx", SsoRoutes::findPassword);
        StubServer.route("my.portal.example", "/Register/CheckCode.aspx", SsoRoutes::captcha);
        StubServer.route("my.portal.example", "/Register/Server.aspx", SsoRoutes::portalServer);
        StubServer.route("my.portal.example", "/Register/SubmitRegister.aspx", SsoRoutes::submitRegister);
    }

    // ---------------- QR web login ----------------

    /** Opens a pending web login named by the text its QR code shows. */
    public static void newQrLogin(String qrparam) {
        qrLogins.put(qrparam, "pending");
    }

    /** "pending", "scanned" (LinkQRCode seen), "confirmed:<UserId>", or null for unknown text. */
    public static String qrLoginState(String qrparam) {
        return qrLogins.get(qrparam);
    }

    private static boolean qrOpen(String qr) {
        return !qrLogins.getOrDefault(qr, "confirmed").startsWith("confirmed");
    }

    private static void linkQr(Req req) throws IOException {
        String qr = req.param("qrparam");
        boolean ok = qrOpen(qr);
        if (ok) qrLogins.put(qr, "scanned");
        oauth(req, ok, ok ? "" : "二维码已失效[108]", null);
    }

    private static void commitQr(Req req) throws IOException {
        String qr = req.param("qrparam");
        Account a = userOf(req);
        boolean ok = a != null && qrOpen(qr);
        if (ok) qrLogins.put(qr, "confirmed:" + a.UserId);
        oauth(req, ok, ok ? "" : a == null ? "令牌无效[103]" : "二维码已失效[108]", null);
    }

    // ---------------- SSO ----------------

    private static void login(Req req) throws IOException {
        Account a = Accounts.byName(req.param("username"));
        if (!Accounts.checkPassword(a, req.param("password"), req.param("timestamp"))) {
            oauth(req, false, "用户名或密码错误[101]", null);
            return;
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("Access_token", Accounts.issueToken(a));
        c.put("Token_type", "bearer");
        c.put("Expires_in", "7200");
        c.put("Refresh_token", Accounts.randomHex());
        oauth(req, true, "", c);
    }

    /** GET /api/user/accessToken/{token}/withAccountType */
    private static void userInfo(Req req) throws IOException {
        Account a = Accounts.byToken(segment(req, 4));
        oauth(req, a != null, a != null ? "" : "令牌无效[103]", a);
    }

    /** GET /api/account/{userName}/bounduser: the bound institution account. */
    private static void boundUser(Req req) throws IOException {
        Account a = Accounts.byName(segment(req, 3));
        Account org = a == null || a.boundOrg == null ? null : Accounts.byName(a.boundOrg);
        oauth(req, org != null, org != null ? "" : "未绑定机构账号[104]", org);
    }

    /** POST binds by institution name and password; DELETE unbinds. */
    private static void orgRelation(Req req) throws IOException {
        Account user = caller(req);
        Account org = Accounts.byName(req.param("parentName"));
        boolean ok;
        String why;
        if ("DELETE".equals(req.method)) {
            ok = user != null && org != null && org.UserName.equalsIgnoreCase(user.boundOrg);
            if (ok) user.boundOrg = null;
            why = "未绑定该机构账号[107]";
        } else {
            ok = user != null && Accounts.institutionPasswordIs(org, req.param("parentPwd"));
            if (ok) user.boundOrg = org.UserName;
            why = user == null ? "用户不存在[105]" : "机构账号或密码错误[102]";
        }
        oauth(req, ok, ok ? "" : why, ok);
    }

    /** Binds to the institution whose address range holds the caller's address. */
    private static void bindByIp(Req req) throws IOException {
        Account user = caller(req);
        Account org = Accounts.institutionFor(req.ex.getRemoteAddress().getAddress());
        boolean ok = user != null && org != null;
        if (ok) user.boundOrg = org.UserName;
        oauth(req, ok, ok ? "" : user == null ? "用户不存在[105]" : "当前IP不属于任何机构[106]", ok);
    }

    private static void portrait(Req req) throws IOException {
        Account a = userOf(req);
        byte[] data = part(req, "data");
        if (a != null && data != null) a.picture = data;
        oauth(req, a != null && data != null, a == null ? "令牌无效[103]" : "", null);
    }

    private static void picture(Req req) throws IOException {
        Account a = Accounts.byUserId(segment(req, 3));
        if (a != null && a.picture != null) {
            boolean jpeg = a.picture.length > 1 && (a.picture[0] & 0xFF) == 0xFF && (a.picture[1] & 0xFF) == 0xD8;
            req.send(200, jpeg ? "image/jpeg" : "image/png", a.picture);
        } else {
            req.send(200, "image/png", defaultPortrait());
        }
    }

    private static void updateUser(Req req) throws IOException {
        Account a = userOf(req);
        if (a != null) {
            a.RealName = req.form.getOrDefault("RealName", a.RealName);
            a.Mobile = req.form.getOrDefault("Mobile", a.Mobile);
            a.WeChat = req.form.getOrDefault("WeChat", a.WeChat);
            a.Tel = req.form.getOrDefault("Tel", a.Tel);
        }
        oauth(req, a != null, a != null ? "" : "令牌无效[103]", null);
    }

    private static void version(Req req) throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ver_int", 2);
        r.put("description", "1. 新增每日打卡\n2. 修复若干问题");
        r.put("url", "http://updates.example/app/psmc.apk");
        req.json(gson.toJson(r));
    }

    /** The SSO answer shape {Total, Count, Message, Success, Content}. */
    private static void oauth(Req req, boolean success, String message, Object content) throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Total", content == null ? 0 : 1);
        r.put("Count", content == null ? 0 : 1);
        r.put("Message", message);
        r.put("Success", success);
        r.put("Content", content);
        req.json(gson.toJson(r));
    }

    /** The account a token in the form, the accesstoken/token headers or the LID cookie belongs to. */
    private static Account userOf(Req req) {
        for (String t : new String[]{req.param("token"), req.header("accesstoken"), req.header("token"), cookie(req, "LID")}) {
            Account a = Accounts.byToken(t);
            if (a != null) return a;
        }
        return null;
    }

    /** The account named by the userName parameter, else the token holder. */
    private static Account caller(Req req) {
        String name = req.param("userName");
        return name.isEmpty() ? userOf(req) : Accounts.byName(name);
    }

    /** The n-th segment of the path ("/a/b" has "a" at 1), URL-decoded, or "". */
    private static String segment(Req req, int n) throws IOException {
        String[] s = req.path.split("/");
        return n < s.length ? URLDecoder.decode(s[n], "UTF-8") : "";
    }

    /** The bytes of the multipart part with this name, or null. */
    private static byte[] part(Req req, String name) {
        String ct = req.header("Content-Type");
        if (ct == null || !ct.contains("boundary=")) return null;
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim();
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String p : body.split(Pattern.quote(boundary))) {
            int h = p.indexOf("\r\n\r\n");
            if (h > 0 && p.substring(0, h).contains("name=\"" + name + "\"") && p.endsWith("\r\n")) {
                return p.substring(h + 4, p.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    // ---------------- portal: captcha, SMS, forgot password, register ----------------

    /** A cookie value from the Cookie headers; tolerates "SID=x; path=/;X=1; path=/". */
    private static String cookie(Req req, String name) {
        List<String> all = req.ex.getRequestHeaders().get("Cookie");
        if (all == null) return null;
        for (String h : all) {
            for (String p : h.split(";")) {
                if (p.trim().startsWith(name + "=")) return p.trim().substring(name.length() + 1);
            }
        }
        return null;
    }

    private static Session session(Req req) {
        String sid = cookie(req, "SID");
        return sid == null ? null : sessions.get(sid);
    }

    /** Draws a new 4-character code for the session (made here when absent) and answers a PNG. */
    private static void captcha(Req req) throws IOException {
        String sid = cookie(req, "SID");
        if (sid == null || !sessions.containsKey(sid)) {
            sid = Accounts.randomHex();
            sessions.put(sid, new Session());
        }
        Session s = sessions.get(sid);
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(chars.charAt(random.nextInt(chars.length())));
        s.captcha = code.toString();
        System.out.println("captcha for session " + sid + ": " + s.captcha);

        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(img, new Color(0xF2F4F7));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)).brighter());
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setFont(new Font("SansSerif", Font.BOLD, 26));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(140), random.nextInt(140), random.nextInt(140)));
            g.drawString(String.valueOf(s.captcha.charAt(i)), 8 + i * 22, 30 + random.nextInt(5) - 2);
        }
        req.ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        req.send(200, "image/png", png(img));
    }

    /** The code the captcha picture of this session (SID cookie) shows, or null: what a person reads off it. */
    public static String captchaOf(String sid) {
        Session s = sessions.get(sid);
        return s == null ? null : s.captcha;
    }

    private static boolean captchaOk(Session s, String code) {
        return s != null && !s.captcha.isEmpty() && s.captcha.equalsIgnoreCase(code);
    }

    private static boolean smsOk(String mobile, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(mobile));
    }

    /** Server.aspx: 4 = mobile has an account ("1"), 3 = mobile not registered ("0"), 2 = send SMS. */
    private static void portalServer(Req req) throws IOException {
        String mobile = req.param("mobile");
        boolean registered = Accounts.byMobile(mobile) != null || Accounts.byName(mobile) != null;
        switch (req.param("operatetype")) {
            case "4":
                req.text(Accounts.byMobile(mobile) != null ? "1" : "0");
                break;
            case "3":
                req.text(registered ? "1" : "0");
                break;
            case "2":
                req.text(sendSms(mobile, req.param("num")));
                break;
            default:
                req.text("-7");
        }
    }

    /** Remembers the code the app made; 1 = sent, 2 = sent and the last one today, -8 = daily limit. */
    private static synchronized String sendSms(String mobile, String num) {
        int n = smsSends.merge(mobile + " " + LocalDate.now(), 1, Integer::sum);
        if (n > 3) return "-8";
        // Unlike a real SMS send, no message goes out to the phone: the code the request supplied
        // in num is only kept in smsCodes for smsOk and printed to standard output.
        smsCodes.put(mobile, num);
        System.out.println("SMS code for " + mobile + ": " + num);
        return n == 3 ? "2" : "1";
    }

    private static void findPassword(Req req) throws IOException {
        Session s = session(req);
        String step = req.param("step"), phone = req.param("phoneNum");
        if ("secondStep".equals(step)) {
            flag(req, "flag", captchaOk(s, req.param("checkCode")), "图形验证码错误");
        } else if ("thirdStep".equals(step)) {
            boolean ok = s != null && smsOk(phone, req.param("checkCode"));
            if (ok) s.verifiedMobile = phone;
            flag(req, "flag", ok, "短信验证码错误");
        } else {
            String mobile = req.param("userName"), psd = req.param("newPsd");
            Account a = Accounts.byMobile(mobile);
            if (s == null || a == null || !mobile.equals(s.verifiedMobile)) {
                flag(req, "flag", false, "请先完成手机验证");
            } else if (psd.isEmpty() || !psd.equals(req.param("configNewPsd"))) {
                flag(req, "flag", false, "两次输入的密码不一致");
            } else {
                Accounts.setPassword(a, psd);
                s.verifiedMobile = null;
                flag(req, "flag", true, "");
            }
        }
    }

    private static void submitRegister(Req req) throws IOException {
        String mobile = req.param("cnkiUserName"), psd = req.param("cnkiPsd");
        synchronized (SsoRoutes.class) {
            if (!captchaOk(session(req), req.param("cnkiValidate"))) {
                flag(req, "success", false, "图形验证码错误");
            } else if (!smsOk(mobile, req.param("cnkiSmsCode"))) {
                flag(req, "success", false, "短信验证码错误");
            } else if (Accounts.byMobile(mobile) != null || Accounts.byName(mobile) != null) {
                flag(req, "success", false, "该手机号码已注册");
            } else if (psd.isEmpty()) {
                flag(req, "success", false, "密码不能为空");
            } else {
                Accounts.register(mobile, psd);
                smsCodes.remove(mobile);
                flag(req, "success", true, "");
            }
        }
    }

    /** {"<key>":ok,"msg":...} as the portal pages answer. */
    private static void flag(Req req, String key, boolean ok, String failMsg) throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(key, ok);
        r.put("msg", ok ? "" : failMsg);
        req.json(gson.toJson(r));
    }

    // ---------------- images ----------------

    private static Graphics2D canvas(BufferedImage img, Color bg) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(bg);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        return g;
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    /** The avatar of users without an upload: a plain solid circle. */
    private static synchronized byte[] defaultPortrait() throws IOException {
        if (defaultPortrait == null) {
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas(img, new Color(0, 0, 0, 0));
            g.setColor(new Color(0x5B9BD5));
            g.fillOval(0, 0, 120, 120);
            defaultPortrait = png(img);
        }
        return defaultPortrait;
    }

    private static byte[] banner() throws IOException {
        BufferedImage img = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(img, new Color(0xFF8A3D));
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(6));
        g.drawRoundRect(20, 20, 560, 160, 30, 30);
        g.setFont(new Font("SansSerif", Font.BOLD, 44));
        g.drawString("Daily Check-in", 140, 115);
        return png(img);
    }
}
