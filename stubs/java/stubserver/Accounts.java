/*
 * Stand-in for the SSO account store: personal and institution accounts, their passwords,
 * institution bindings, portraits and the access tokens handed out at login. In memory only.
 */
package stubserver;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {

    /** One account; the non-transient fields are what the user info call returns as Content. */
    public static class Account {
        public String UserName, RealName, NickName = "", UserId, Mobile = "", Tel = "", WeChat = "", Email = "";
        public boolean Enabled = true, IsAdmin, IsOrgAccount;
        public int Id, Gender, Authority, Activation = 1;
        public String CreateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        public String LastLoginTime = "";
        transient String password;
        /** UserName of the bound institution, or null. */
        transient String boundOrg;
        /** An institution's address range, "a.b.c.d/bits", or null. */
        transient String ipRange;
        transient byte[] picture;
    }

    private static final List<Account> accounts = new ArrayList<>();
    /** access token -> account */
    private static final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static {
        Account a = add("zhangsan", "123456", "10001", "张三", "13800138000");
        a.boundOrg = "pkulib";
        add("lisi", "654321", "10002", "李四", "13900139000");
        add("pkulib", "lib123", "20001", "示例大学图书馆", "").IsOrgAccount = true;
        Account ip = add("iplib", "ip123", "20002", "示例IP机构", "");
        ip.IsOrgAccount = true;
        ip.ipRange = "127.0.0.0/8";
    }

    public static synchronized Account add(String userName, String password, String userId, String realName, String mobile) {
        Account a = new Account();
        a.UserName = userName;
        a.password = password;
        a.UserId = userId;
        a.Id = Integer.parseInt(userId);
        a.RealName = realName;
        a.Mobile = mobile;
        accounts.add(a);
        return a;
    }

    /** Registers a personal account whose user name is its mobile number. */
    public static synchronized Account register(String mobile, String password) {
        return add(mobile, password, String.valueOf(10001 + accounts.size()), "", mobile);
    }

    public static synchronized Account byName(String userName) {
        for (Account a : accounts) if (a.UserName.equalsIgnoreCase(userName)) return a;
        return null;
    }

    public static synchronized Account byMobile(String mobile) {
        for (Account a : accounts) if (!a.Mobile.isEmpty() && a.Mobile.equals(mobile)) return a;
        return null;
    }

    public static synchronized Account byUserId(String userId) {
        for (Account a : accounts) if (a.UserId.equals(userId)) return a;
        return null;
    }

    /** The institution whose address range holds this address, or null. */
    public static synchronized Account institutionFor(InetAddress addr) {
        for (Account a : accounts) {
            if (a.ipRange == null) continue;
            String[] r = a.ipRange.split("/");
            int bits = Integer.parseInt(r[1]);
            try {
                long net = ipv4(InetAddress.getByName(r[0])), ip = ipv4(addr);
                long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
                if (ip >= 0 && (ip & mask) == (net & mask)) return a;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static long ipv4(InetAddress addr) {
        byte[] b = addr.getAddress();
        if (b.length != 4) return -1;
        return ((b[0] & 0xFFL) << 24) | ((b[1] & 0xFFL) << 16) | ((b[2] & 0xFFL) << 8) | (b[3] & 0xFFL);
    }

    /** Checks the login password, sent as lowercase hex MD5 of (plain password + timestamp). */
    public static boolean checkPassword(Account a, String sent, String timestamp) {
        return a != null && md5(a.password + timestamp).equalsIgnoreCase(sent);
    }

    public static void setPassword(Account a, String password) {
        a.password = password;
    }

    public static boolean institutionPasswordIs(Account org, String password) {
        return org != null && org.IsOrgAccount && org.password.equals(password);
    }

    /** Issues a fresh access token for this account. */
    public static String issueToken(Account a) {
        String t = randomHex();
        tokens.put(t, a);
        a.LastLoginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return t;
    }

    public static String randomHex() {
        return String.format("%032x", new BigInteger(128, random));
    }

    public static Account byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The UserId of the account that holds this access token, or null. */
    public static String userIdForToken(String token) {
        Account a = byToken(token);
        return a == null ? null : a.UserId;
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
