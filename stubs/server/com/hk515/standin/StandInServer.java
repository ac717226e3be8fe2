/*
 * Server stand-in: a small working replacement for the app's backend (https://service.example/patientapi/,
 * the report endpoint https://datacollect.example/datacollectapi/collection/). It is test-side code.
 *
 * It runs in a JVM of its own: under Robolectric, Conscrypt is the first security provider and the
 * JDK's TLS server then fails (Conscrypt's EC parameters reject ECFieldF2m), while the app's OkHttp
 * client works. The child binds 127.0.0.1:443 (HTTPS, certificate made by build/aapt-gen.sh) and a
 * plain admin port on 127.0.0.1 that the static test calls below use. The app reaches it through
 * -Djdk.net.hosts.file (the code's hosts -> 127.0.0.1) and -Djavax.net.ssl.trustStore.
 *
 * Test side: StandInServer.start() (idempotent), lastCode(phone), markPaid(orderId), book(...),
 * postMessage(...), acceptBind(phone, doctorId).
 */
package com.hk515.standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public static final String BASE_URL = "https://service.example/patientapi/";
    /** JVM-wide (System is shared by every Robolectric sandbox class loader) */
    private static final String ADMIN_PORT = "standin.admin.port";
    private static final String PASSWORD = "changeit";

    private StandInServer() {
    }

    /** Starts the stand-in once per test JVM and returns the base URL the app uses. */
    public static String start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(ADMIN_PORT) != null) {
                return BASE_URL;
            }
            try {
                URL self = ClassLoader.getSystemResource("com/hk515/standin/StandInServer.class");
                if (self == null) {
                    self = StandInServer.class.getResource("StandInServer.class");
                }
                File root = new File(self.toURI()).getParentFile().getParentFile().getParentFile().getParentFile();
                ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                        "-Dstandin.keystore=" + keystorePath(), "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                        "-Dstandin.merchant.key=" + com.valvabex.standin.WalletServer.merchantKey(),
                        "-cp", root.getAbsolutePath() + File.pathSeparator + jarOf("com/google/zxing/qrcode/QRCodeWriter.class"),
                        StandInServer.class.getName());
                pb.redirectError(ProcessBuilder.Redirect.INHERIT);
                final Process p = pb.start();
                String line = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)).readLine();
                if (line == null || !line.startsWith("READY ")) {
                    p.destroy();
                    throw new IllegalStateException("server stand-in did not start: " + line);
                }
                Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
                System.setProperty(ADMIN_PORT, line.substring(6).trim());
                return BASE_URL;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
        }
    }

    /** The last verification code the stand-in "sent by SMS" to this phone, or null. */
    public static String lastCode(String phone) {
        String s = admin("code", "phone", phone);
        return s.isEmpty() ? null : s;
    }

    /** Marks an order (registration order, service order or outpatient bill id) paid, as the pay channel would. */
    public static boolean markPaid(String orderId) {
        return "ok".equals(admin("pay", "orderId", orderId));
    }

    /**
     * Books a registration order as the H5 booking page would: the phone's account, its patient
     * (empty = the account's main patient), a doctor of the data file and a day offset (0 = today).
     * Returns the new appointmentOrderId, or an error text starting with "error:".
     */
    public static String book(String phone, String patientId, String doctorId, int dayOffset) {
        return admin("book", "phone", phone, "patientId", patientId, "doctorId", doctorId, "day", String.valueOf(dayOffset));
    }

    /** Posts a system or hospital message to an account (type 1 = system, 2 = hospital); returns its id. */
    public static String postMessage(String phone, int type, String title, String content) {
        return admin("message", "phone", phone, "type", String.valueOf(type), "title", title, "content", content);
    }

    /** The doctor accepts the bind application of the phone's account, as the doctor's side would. */
    public static boolean acceptBind(String phone, String doctorId) {
        return "ok".equals(admin("acceptBind", "phone", phone, "doctorId", doctorId));
    }

    /** The data report batches (DataReportManager's upload bodies) the stand-in received, one a line. */
    public static String reports() {
        return admin("reports");
    }

    /** Feedback texts the stand-in received, one a line. */
    public static String feedback() {
        return admin("feedback");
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
            throw new IllegalStateException("server stand-in admin call failed: " + op, e);
        }
    }

    /** The jar of the test classpath that holds a class (ZXing's, for the QR images). */
    private static String jarOf(String classFile) throws Exception {
        String url = ClassLoader.getSystemResource(classFile).toString(); // jar:file:/...jar!/classFile
        return new File(new URI(url.substring("jar:".length(), url.indexOf("!/")))).getPath();
    }

    /** -Dstandin.keystore, else server.p12 beside the trust store. */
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

    /** The child JVM: serves until its stdin closes (the test JVM ended). */
    public static void main(String[] args) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);

        Api api = new Api(new Data());
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        InetAddress host = InetAddress.getByName("service.example");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(host, Integer.getInteger("standin.port", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", api::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        HttpServer admin = HttpServer.create(new InetSocketAddress(lo, 0), 10);
        admin.createContext("/", api::admin);
        admin.start();
        System.out.println("READY " + admin.getAddress().getPort());
        System.out.flush();
        while (System.in.read() >= 0) {
            // wait for the parent to go away
        }
        System.exit(0);
    }
}
