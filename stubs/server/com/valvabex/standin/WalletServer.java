/*
 * Wallet server stand-in (test side): a small working replacement for the wallet plug-in SDK's
 * servers, beside the app's own stand-in (com.hk515.standin.StandInServer).
 *   https://oauth.sdkhost.example/map/sdk/plugin            merchant permission, tokens (serviceCode)
 *   https://oauth.sdkhost.example/map/sdk/plugin/op_*.json   certificate service
 *   https://cdn-primary.example/mobileh5rcs/<env>/...        plug-in manifests and zip packages
 *   https://mobile.payservice.example/mtp-web/plugin/*.json  bills: conditions, list, detail, delete, web token
 *   https://mobile.payservice.example/mtp-web/h5/voucher.html  a bill's voucher page (needs the web token)
 *   https://mobile.upload.example/mtp-web/plugin/op_upload_file.json  face photo upload
 * Replies are computed from the request and the state it keeps: the app's merchant (PayConfig's
 * merchant number and app id, with the public half of the key pair merchantKey() makes when the
 * stand-ins start), tokens it issues, bills a test adds. A bill stays unpaid until a test's own call
 * (markPaid) pays it, and is refunded only by a test's own call (refund). Bill statuses are the
 * app's codes: W waiting for payment, S paid, R refunded. Signatures (SHA1withRSA over the values
 * joined by '&', as the app's RsaSigner makes them) are verified; a signature no merchant key
 * verifies is refused.
 *
 * Like the app's stand-in it runs in a JVM of its own: it binds 127.0.0.2:443 (HTTPS, the same
 * build-time keystore, -Dstandin.keystore or server.p12 beside -Djavax.net.ssl.trustStore) and a
 * plain admin port on 127.0.0.1 for the static test calls below. The hosts above must map to
 * 127.0.0.2 (or .2 of STANDIN_NET) in the -Djdk.net.hosts.file and be in the certificate's SAN.
 *
 * Test side: WalletServer.start(), merchantKey(), addBill(...), markPaid(billId),
 * refund(billId, cents), billStatus(billId), uploads().
 */
package com.valvabex.standin;

import com.hk515.standin.Json;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WalletServer {
    private static final String ADMIN_PORT = "wallet.standin.admin.port";
    private static final String PASSWORD = "changeit";
    /** JVM-wide, as the admin port: the merchant's private key, handed to both stand-ins at start */
    private static final String MERCHANT_KEY = "standin.merchant.key";
    /** the app's merchant (PayConfig.getMerchantNo, getAppId) */
    static final String MERCHANT_NO = "YOUR_MERCHANT_NO";
    static final String MERCHANT_APP_ID = "YOUR_MERCHANT_APP_ID";
    static final String FRAME_ID = "C9999999";
    static final String VERSION = "V1.0.0";
    /** same encoding as com.valvabex.hybridframe_support.content.ContentTransformer */
    static final String MANIFEST_PREFIX = "PAFB64:";
    static final String UNPAID = "W";
    static final String PAID = "S";
    static final String REFUNDED = "R";

    private WalletServer() {
    }

    // ------------------------------------------------------------------ test side

    /** Starts the stand-in once per test JVM (idempotent). */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(ADMIN_PORT) != null) {
                return;
            }
            try {
                URL self = ClassLoader.getSystemResource("com/valvabex/standin/WalletServer.class");
                if (self == null) {
                    self = WalletServer.class.getResource("WalletServer.class");
                }
                File root = new File(self.toURI()).getParentFile().getParentFile().getParentFile().getParentFile();
                ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                        "-Dstandin.keystore=" + keystorePath(), "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                        "-D" + MERCHANT_KEY + "=" + merchantKey(), "-cp", root.getAbsolutePath(), WalletServer.class.getName());
                pb.redirectError(ProcessBuilder.Redirect.INHERIT);
                final Process p = pb.start();
                String line = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)).readLine();
                if (line == null || !line.startsWith("READY ")) {
                    p.destroy();
                    throw new IllegalStateException("wallet stand-in did not start: " + line);
                }
                Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
                System.setProperty(ADMIN_PORT, line.substring(6).trim());
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("wallet stand-in did not start", e);
            }
        }
    }

    /**
     * The merchant's RSA private key (PKCS#8, Base64), made once per test JVM. Both stand-ins get it
     * at start: the app's server hands it to the app (patientUser/queryPinganSignature), the wallet
     * server checks the merchant's signatures with its public half.
     */
    public static String merchantKey() {
        synchronized (System.getProperties()) {
            if (System.getProperty(MERCHANT_KEY) == null) {
                try {
                    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                    g.initialize(1024);
                    System.setProperty(MERCHANT_KEY, Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded()));
                } catch (Exception e) {
                    throw new IllegalStateException("no merchant key", e);
                }
            }
            return System.getProperty(MERCHANT_KEY);
        }
    }

    /** Adds an unpaid bill for the user holding accessToken; returns the bill id. */
    public static String addBill(String accessToken, String name, long amountCents) {
        return admin("bill", "token", accessToken, "name", name, "amount", String.valueOf(amountCents));
    }

    /** Pays a bill, as the wallet's pay channel would. */
    public static boolean markPaid(String billId) {
        return "ok".equals(admin("pay", "billId", billId));
    }

    /** Refunds part or all of a paid bill, as the merchant would; false if it is not paid. */
    public static boolean refund(String billId, long cents) {
        return "ok".equals(admin("refund", "billId", billId, "amount", String.valueOf(cents)));
    }

    /** W, S, R, or "" for an unknown or deleted bill. */
    public static String billStatus(String billId) {
        return admin("status", "billId", billId);
    }

    /** How many face photos were uploaded and accepted. */
    public static int uploads() {
        return Integer.parseInt(admin("uploads"));
    }

    private static String admin(String op, String... kv) {
        start();
        try {
            StringBuilder q = new StringBuilder();
            for (int i = 0; i + 1 < kv.length; i += 2) {
                q.append(i == 0 ? "?" : "&").append(kv[i]).append('=')
                        .append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty(ADMIN_PORT)
                    + "/" + op + q).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException("wallet stand-in admin call failed: " + op, e);
        }
    }

    private static String keystorePath() {
        String ks = System.getProperty("standin.keystore");
        if (ks == null) {
            String trust = System.getProperty("javax.net.ssl.trustStore");
            if (trust == null) {
                throw new IllegalStateException("set -Djavax.net.ssl.trustStore=<build>/standin/trust.p12 (or -Dstandin.keystore)");
            }
            ks = new File(new File(trust).getParentFile(), "server.p12").getPath();
        }
        return ks;
    }

    // ------------------------------------------------------------------ server side

    static final class Merchant {
        String no;
        String appId;
        PublicKey key;
    }

    static final class Session {
        String token;
        String refreshToken;
        String merchantNo;
        String mid;
    }

    static final class Bill {
        String id;
        String token;
        String name;
        long amount;
        long createTime;
        String status = UNPAID;
        long refunded;
        long refundTime;
    }

    private final Map<String, Merchant> merchants = new ConcurrentHashMap<>();
    private final Map<String, Session> byToken = new ConcurrentHashMap<>();
    private final Map<String, Session> byRefresh = new ConcurrentHashMap<>();
    private final Map<String, Bill> bills = new ConcurrentHashMap<>();
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    /** web tokens handed out with jump urls -> the access token they were made for */
    private final Map<String, String> webTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile int uploads;
    private long billSeq = 1000;

    public static void main(String[] args) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        WalletServer s = new WalletServer();
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(System.getProperty(MERCHANT_KEY))));
        Merchant merchant = new Merchant();
        merchant.no = MERCHANT_NO;
        merchant.appId = MERCHANT_APP_ID;
        merchant.key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
        s.merchants.put(merchant.no, merchant);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(
                InetAddress.getByName(System.getProperty("wallet.host", "mobile.payservice.example")), Integer.getInteger("wallet.port", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", s::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        HttpServer admin = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 10);
        admin.createContext("/", s::admin);
        admin.start();
        System.out.println("READY " + admin.getAddress().getPort());
        System.out.flush();
        while (System.in.read() >= 0) {
            // serve until the test JVM goes away
        }
        System.exit(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/mobileh5rcs/")) {
                resource(ex, path.substring("/mobileh5rcs/".length()));
                return;
            }
            if (path.equals("/mtp-web/h5/voucher.html")) {
                voucher(ex, query(ex.getRequestURI().getRawQuery()));
                return;
            }
            Map<String, Object> req = body.length > 0 && body[0] == '{' ? asMap(Json.parse(new String(body, StandardCharsets.UTF_8)))
                    : new LinkedHashMap<>();
            Object reply;
            if (path.equals("/map/sdk/plugin")) {
                reply = auth(req);
            } else if (path.startsWith("/map/sdk/plugin/")) {
                reply = certificate(path.substring("/map/sdk/plugin/".length()), ex.getRequestHeaders().getFirst("accessToken"));
            } else if (path.equals("/mtp-web/plugin/op_upload_file.json")) {
                reply = upload(query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders().getFirst("accessToken"), body);
            } else if (path.startsWith("/mtp-web/plugin/")) {
                reply = bills(path.substring("/mtp-web/plugin/".length()), req, ex.getRequestHeaders().getFirst("accessToken"));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- plug-in resources: <env>/<id>/manifest.config, <env>/<id>/<ver>/manifest.config, <env>/<id>/<ver>/full.zip
    private void resource(HttpExchange ex, String rest) throws IOException {
        String[] p = rest.split("/");
        if (p.length >= 3 && p[p.length - 1].equals("manifest.config") && validId(p[1])) {
            send(ex, 200, "text/plain; charset=utf-8", manifest(p[1]).getBytes(StandardCharsets.UTF_8));
        } else if (p.length == 4 && p[3].equals("full.zip") && validId(p[1]) && p[2].equals(VERSION)) {
            send(ex, 200, "application/zip", zip(p[1]));
        } else {
            send(ex, 404, "text/plain", "no such resource".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Plug-in ids are a capital letter and seven digits (C9999999 is the common frame). */
    static boolean validId(String id) {
        return id.matches("[A-Z][0-9]{7}");
    }

    private String manifest(String id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("APPID", id);
        m.put("APPNAME", FRAME_ID.equals(id) ? "common frame" : "plugin " + id);
        m.put("APPDESCRIBE", "");
        m.put("NEWEST_VERSION", VERSION);
        m.put("REQUIREDFRAMEVERSION", 20160413L);
        m.put("FLAG_ONLINE", 1L);
        m.put("FLAG_COMPULSIVELYUPDATE", 0L);
        m.put("FLAG_UPDATEINSTART", 0L);
        m.put("FLAG_ONLYUPDATEINWIFI", 0L);
        m.put("TIMESTAMP", 1460512800000L);
        m.put("MESSAGE", "");
        byte[] zip = zip(id);
        m.put("NEWEST_FULL_ZIPMD5", md5(zip));
        m.put("NEWEST_ADD_MD5", versionMd5(id));
        m.put("INCREASE_ZIPMD5", md5(zip));
        // package address, relative to the resource root (the manifest keeps it under the key "")
        m.put("", id + "/" + VERSION + "/full.zip");
        String json = Json.write(m);
        return MANIFEST_PREFIX + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, byte[]> files(String id) {
        Map<String, byte[]> f = new LinkedHashMap<>();
        if (FRAME_ID.equals(id)) {
            f.put("frame.js", ("/* common frame " + VERSION + " */\nwindow.pafFrameVersion='" + VERSION + "';\n").getBytes(StandardCharsets.UTF_8));
        } else {
            f.put("appConfig.config", "{\"StartPage\":\"index.html\",\"showLoadingForFirstPage\":true}".getBytes(StandardCharsets.UTF_8));
            f.put("relation.json", "{\"mustHave\":[],\"condition\":{}}".getBytes(StandardCharsets.UTF_8));
            f.put("index.html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + id + "</title>"
                    + "<script src=\"cordova.js\"></script></head><body><h3>" + id + "</h3>"
                    + "<script>document.addEventListener('deviceready',function(){cordova.exec(null,null,'Bridge','deviceReady',[]);});</script>"
                    + "</body></html>\n").getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /** md5 of the concatenated file md5s, in md5.list order (the frame's version check). */
    private String versionMd5(String id) {
        StringBuilder sb = new StringBuilder();
        for (byte[] b : files(id).values()) {
            sb.append(md5(b));
        }
        return md5(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private byte[] zip(String id) {
        return zips.computeIfAbsent(id, k -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(out)) {
                    StringBuilder list = new StringBuilder();
                    for (Map.Entry<String, byte[]> e : files(k).entrySet()) {
                        ZipEntry ze = new ZipEntry(e.getKey());
                        ze.setTime(1460512800000L);
                        z.putNextEntry(ze);
                        z.write(e.getValue());
                        z.closeEntry();
                        list.append(e.getKey()).append('=').append(md5(e.getValue())).append('\n');
                    }
                    ZipEntry ze = new ZipEntry("md5.list");
                    ze.setTime(1460512800000L);
                    z.putNextEntry(ze);
                    z.write(list.toString().getBytes(StandardCharsets.UTF_8));
                    z.closeEntry();
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    // ---- merchant permission and tokens
    private Map<String, Object> auth(Map<String, Object> req) {
        String code = str(req, "serviceCode");
        Map<String, Object> r = new LinkedHashMap<>();
        switch (code) {
            case "auth_plugin_module": {
                Merchant m = verify(str(req, "signData"));
                if (m == null) {
                    return fail(r, "2001", "商户验签失败，无插件权限");
                }
                r.put("rCode", "1000");
                r.put("rMemo", "成功");
                return r;
            }
            case "auth_merchant": {
                Merchant m = verify(str(req, "signData"));
                if (m == null) {
                    return fail(r, "2001", "商户验签失败");
                }
                return tokenReply(newSession(m, "mid-" + Math.abs(str(req, "deviceId").hashCode())));
            }
            case "exchange_token": {
                Session old = byRefresh.remove(str(req, "refreshToken"));
                if (old == null || verify(str(req, "signData")) == null) {
                    return fail(r, "1110", "refreshToken 无效");
                }
                byToken.remove(old.token);
                return tokenReply(newSession(merchants.get(old.merchantNo), old.mid));
            }
            case "oauth_token_exchange_token": {
                Session s = byToken.get(str(req, "oauthToken"));
                if (s == null || verify(str(req, "signData")) == null) {
                    return fail(r, "1110", "oauthToken 无效");
                }
                return tokenReply(newSession(merchants.get(s.merchantNo), s.mid));
            }
            default:
                return fail(r, "9999", "unknown serviceCode " + code);
        }
    }

    private Session newSession(Merchant m, String mid) {
        Session s = new Session();
        s.token = hex(16);
        s.refreshToken = hex(16);
        s.merchantNo = m.no;
        s.mid = mid;
        byToken.put(s.token, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    private static Map<String, Object> tokenReply(Session s) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rCode", "1000");
        r.put("rMemo", "成功");
        r.put("token", s.token);
        r.put("refreshToken", s.refreshToken);
        r.put("mid", s.mid);
        r.put("sessionId", "JSESSIONID=" + s.token);
        return r;
    }

    /**
     * signData is "k1=v1&k2=v2&...&sign=BASE64"; the signature covers v1&v2&... (RsaSigner).
     *
     * @return the registered merchant whose key verifies it, or null
     */
    private Merchant verify(String signData) {
        int at = signData.lastIndexOf("&sign=");
        if (at < 0) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (String kv : signData.substring(0, at).split("&")) {
            int eq = kv.indexOf('=');
            values.add(eq < 0 ? "" : kv.substring(eq + 1));
        }
        byte[] content = String.join("&", values).getBytes(StandardCharsets.UTF_8);
        byte[] sign;
        try {
            sign = Base64.getMimeDecoder().decode(signData.substring(at + 6));
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (Merchant m : merchants.values()) {
            try {
                Signature v = Signature.getInstance("SHA1withRSA");
                v.initVerify(m.key);
                v.update(content);
                if (v.verify(sign)) {
                    return m;
                }
            } catch (Exception e) {
                // try the next merchant
            }
        }
        return null;
    }

    private static Map<String, Object> certificate(String op, String accessToken) {
        Map<String, Object> r = new LinkedHashMap<>();
        if (op.equals("op_verify_digital_ca.json")) {
            r.put("resultCode", "1000");
            r.put("resultMsg", "成功");
            r.put("certificateList", new ArrayList<>());
        } else {
            r.put("resultCode", "2002");
            r.put("resultMsg", "证书申请服务未开通");
        }
        return r;
    }

    // ---- face upload
    private Map<String, Object> upload(Map<String, String> q, String accessToken, byte[] image) {
        Map<String, Object> r = new LinkedHashMap<>();
        boolean jpeg = image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
        if (!jpeg || q.getOrDefault("name", "").isEmpty() || q.getOrDefault("idNo", "").isEmpty()) {
            r.put("resultCode", -1000);
            r.put("resultMsg", jpeg ? "姓名或证件号为空" : "照片格式错误");
            return r;
        }
        uploads++;
        r.put("resultCode", 1000);
        r.put("resultMsg", "认证成功");
        return r;
    }

    // ---- bills
    private Map<String, Object> bills(String op, Map<String, Object> req, String accessToken) {
        Map<String, Object> r = new LinkedHashMap<>();
        if (accessToken == null || !byToken.containsKey(accessToken)) {
            return result(r, "1110", "会话已失效");
        }
        switch (op) {
            case "querySearchCondition.json": {
                r.put("startDate", "20150101");
                r.put("endDate", "");
                r.put("statusConditions", list(cond(UNPAID, desc(UNPAID)), cond(PAID, desc(PAID)), cond(REFUNDED, desc(REFUNDED))));
                r.put("categoryConditions", list(cond("PAY", "支付"), cond("REFUND", "退款")));
                return result(r, "1000", "成功");
            }
            case "queryBillList.json": {
                String code = str(req, "searchConditionCode");
                long endDate = req.get("endDate") instanceof Number ? ((Number) req.get("endDate")).longValue() : Long.MAX_VALUE;
                List<Object> items = new ArrayList<>();
                List<Bill> mine = new ArrayList<>();
                for (Bill b : bills.values()) {
                    if (b.token.equals(accessToken) && (code.isEmpty() || code.equals(b.status) || code.equals("PAY")
                            || code.equals("REFUND") && b.refunded > 0)
                            && b.createTime < endDate) {
                        mine.add(b);
                    }
                }
                mine.sort((a, b) -> Long.compare(b.createTime, a.createTime));
                int size = req.get("pageSize") instanceof Number ? ((Number) req.get("pageSize")).intValue() : 20;
                for (int i = 0; i < mine.size() && i < size; i++) {
                    items.add(billItem(mine.get(i)));
                }
                r.put("currentPageNo", 1L);
                r.put("hasNextPage", mine.size() > size);
                r.put("billItems", items);
                return result(r, "1000", "成功");
            }
            case "queryBillDetail.json": {
                Bill b = bills.get(str(req, "billId").isEmpty() ? str(req, "transId") : str(req, "billId"));
                if (b == null || !b.token.equals(accessToken)) {
                    return result(r, "2003", "账单不存在");
                }
                r.put("billId", b.id);
                r.put("billName", b.name);
                r.put("billStatus", b.status);
                r.put("statusDesc", desc(b.status));
                r.put("targetName", b.name);
                r.put("orderCurrency", "CNY");
                r.put("direction", "OUT");
                r.put("orderAmount", b.amount);
                List<Object> controllers = new ArrayList<>();
                controllers.add(single("text", row("商品", b.name)));
                controllers.add(single("text", row("金额", String.format("%.2f元", b.amount / 100.0))));
                controllers.add(single("text", row("状态", desc(b.status))));
                if (b.refunded > 0) {
                    String yuan = String.format("%.2f元", b.refunded / 100.0);
                    Map<String, Object> refund = new LinkedHashMap<>();
                    refund.put("name", "退款");
                    refund.put("text", yuan);
                    refund.put("state", "退款成功");
                    refund.put("amount", b.refunded);
                    refund.put("refundDetail", list(step("商户退款", yuan, b.refundTime), step("退回原支付账户", yuan, b.refundTime)));
                    controllers.add(single("refund", refund));
                }
                if (!UNPAID.equals(b.status)) {
                    Map<String, Object> jump = row("交易凭证", "查看");
                    jump.put("url", "https://mobile.payservice.example/mtp-web/h5/voucher.html?billId=" + b.id);
                    jump.put("tokenType", "wlt");
                    controllers.add(single("jump", jump));
                }
                if (UNPAID.equals(b.status)) {
                    Map<String, Object> pay = new LinkedHashMap<>();
                    pay.put("name", "立即支付");
                    pay.put("orderNo", b.id);
                    pay.put("orderType", "2");
                    pay.put("main", true);
                    controllers.add(single("payButton", pay));
                }
                r.put("controllers", controllers);
                return result(r, "1000", "成功");
            }
            case "deleteBill.json": {
                Bill b = bills.get(str(req, "billId"));
                if (b == null || !b.token.equals(accessToken)) {
                    return result(r, "2003", "账单不存在");
                }
                if (UNPAID.equals(b.status)) {
                    return result(r, "2004", "待支付的账单不能删除");
                }
                bills.remove(b.id);
                return result(r, "1000", "删除成功");
            }
            case "op_gen_token_with_url.json": {
                String url = str(req, "url");
                if (url.isEmpty()) {
                    return result(r, "2005", "url 为空");
                }
                String web = md5((accessToken + url).getBytes(StandardCharsets.UTF_8));
                webTokens.put(web, accessToken);
                r.put("jumpUrl", url + (url.contains("?") ? "&" : "?") + "wltToken=" + web);
                return result(r, "1000", "成功");
            }
            default:
                return result(r, "9999", "unknown operation " + op);
        }
    }

    private static Map<String, Object> billItem(Bill b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("billId", b.id);
        m.put("billName", b.name);
        m.put("createTime", b.createTime);
        m.put("billTime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(b.createTime)));
        m.put("monthDesc", new java.text.SimpleDateFormat("yyyy年MM月").format(new java.util.Date(b.createTime)));
        m.put("billStatus", b.status);
        m.put("billStatusDesc", desc(b.status));
        m.put("direction", "OUT");
        m.put("currency", "CNY");
        m.put("orderAmount", b.amount);
        m.put("orderPoint", 0L);
        return m;
    }

    static String desc(String status) {
        return UNPAID.equals(status) ? "待支付" : PAID.equals(status) ? "交易成功" : "已退款";
    }

    private static Map<String, Object> step(String name, String amount, long time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("amount", amount);
        m.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(time)));
        return m;
    }

    /** The voucher page a bill's jump link opens in the wallet web tool; only with a web token for the bill's owner. */
    private void voucher(HttpExchange ex, Map<String, String> q) throws IOException {
        String owner = webTokens.get(q.getOrDefault("wltToken", ""));
        Bill b = bills.get(q.getOrDefault("billId", ""));
        if (owner == null || b == null || !b.token.equals(owner)) {
            send(ex, 403, "text/html; charset=utf-8", "<html><body>凭证无效</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>交易凭证</title></head><body><h3>" + b.name
                + "</h3><p>" + String.format("%.2f元", b.amount / 100.0) + " " + desc(b.status) + "</p><p>" + b.id + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- admin (plain HTTP on 127.0.0.1, test calls only)
    private void admin(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String out;
        try {
            switch (op) {
                case "bill": {
                    if (!byToken.containsKey(q.getOrDefault("token", ""))) {
                        out = "error: unknown token";
                        break;
                    }
                    Bill b = new Bill();
                    synchronized (this) {
                        b.id = "B" + (++billSeq);
                    }
                    b.token = q.get("token");
                    b.name = q.getOrDefault("name", "");
                    b.amount = Long.parseLong(q.getOrDefault("amount", "0"));
                    b.createTime = System.currentTimeMillis() + billSeq;
                    bills.put(b.id, b);
                    out = b.id;
                    break;
                }
                case "pay": {
                    Bill b = bills.get(q.getOrDefault("billId", ""));
                    if (b != null) {
                        b.status = PAID;
                    }
                    out = b == null ? "unknown" : "ok";
                    break;
                }
                case "refund": {
                    Bill b = bills.get(q.getOrDefault("billId", ""));
                    long cents = Long.parseLong(q.getOrDefault("amount", "0"));
                    boolean ok = b != null && !UNPAID.equals(b.status) && cents > 0 && b.refunded + cents <= b.amount;
                    if (ok) {
                        b.refunded += cents;
                        b.refundTime = System.currentTimeMillis();
                        b.status = REFUNDED;
                    }
                    out = ok ? "ok" : "refused";
                    break;
                }
                case "status": {
                    Bill b = bills.get(q.getOrDefault("billId", ""));
                    out = b == null ? "" : b.status;
                    break;
                }
                case "uploads":
                    out = String.valueOf(uploads);
                    break;
                default:
                    out = "unknown op";
            }
        } catch (Exception e) {
            out = "error: " + e;
        }
        send(ex, 200, "text/plain; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static Map<String, Object> fail(Map<String, Object> r, String code, String memo) {
        r.put("rCode", code);
        r.put("rMemo", memo);
        return r;
    }

    private static Map<String, Object> result(Map<String, Object> r, String code, String msg) {
        r.put("resultCode", code);
        r.put("resultMsg", msg);
        return r;
    }

    private static Map<String, Object> cond(String code, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("desc", desc);
        return m;
    }

    private static Map<String, Object> row(String name, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("text", text);
        return m;
    }

    private static Map<String, Object> single(String k, Object v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k, v);
        return m;
    }

    private static List<Object> list(Object... o) {
        List<Object> l = new ArrayList<>();
        for (Object x : o) {
            l.add(x);
        }
        return l;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
