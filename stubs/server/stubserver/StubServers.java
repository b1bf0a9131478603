/*
 * Stand-ins for the servers this app talks to, which can't be had here. All listen on 127.0.0.1;
 * the host names written in the code reach them through the test JVM's hosts file (stubs/hosts).
 *   https://localhost:8443  /meta    meta server: url:/paid:/update:/param:/ad: from data/meta.txt
 *                           /verify  user check: POST uid= -> a session id made from the uid
 *   http://localhost:8080   /content content server: data/content/FILE, encrypted as the app decrypts
 *                           /post    post server: parses the multipart body, answers what it got
 *                                    on one line ("name=value; ...; file=NAME (N bytes, TYPE); ")
 *   http://*:80             /get     notice server (notice.getter.cc): data/notices.txt
 *                           /sp_ad/, /click, /advision/images/  ad type 1 servers (plain, data/advision)
 *                           /yie/ld/ms  ad type 6 banner server (plain, data/gnad/ads.json)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    /** The data folder: stubs/data under the folder Maven runs in. */
    public static final File DATA = new File("stubs/data");

    /** The billing answer of the meta server: ArchiveMode's ordinal, 0 (unpaid) unless a test sets it. */
    public static volatile int paid = 0;

    /** Chunking of the app's cipher resources: 16 KiB chunks, cipher_unit and cipher_key_length. */
    static final int CHUNK = 1024 * 16;
    static final int CIPHER_UNIT = 32768;
    static final int KEY_LENGTH = 16;

    /** The users the user check has registered: uid -> session id. */
    public static final Map<String, String> sessions = new java.util.concurrent.ConcurrentHashMap<>();

    public static HttpsServer https;
    public static HttpServer http;
    public static HttpServer http80;

    private StubServers() {
    }

    public static synchronized void start() throws Exception {
        if (https != null) {
            return;
        }
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/meta", logged(StubServers::meta));
        https.createContext("/verify", logged(StubServers::verify));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        http.createContext("/content", logged(StubServers::content));
        http.createContext("/post", logged(StubServers::post));
        http80 = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http80.createContext("/get", logged(StubServers::notice));
        http80.createContext("/sp_ad/sp/AppAdXml.jsp", logged(StubServers::advision));
        http80.createContext("/click", logged(ex -> file(ex, new File(DATA, "advision/click" + query(ex).get("effect") + ".json"),
                "application/json")));
        http80.createContext("/advision/images/", logged(ex -> {
            String name = new File(ex.getRequestURI().getPath()).getName();
            file(ex, new File(DATA, "advision/images/" + name), contentType(name));
        }));
        http80.createContext("/yie/ld/ms", logged(StubServers::gnad));
        for (HttpServer server : new HttpServer[] {https, http, http80}) {
            server.start();
        }
    }

    /** The requests served, "METHOD /path?query", for the access log. */
    public static final List<String> log = new CopyOnWriteArrayList<>();

    private static HttpHandler logged(HttpHandler handler) {
        return ex -> {
            log.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            handler.handle(ex);
        };
    }

    /** Puts a handler in the place of a path's, as the tests of a failing server do. */
    public static void serve(HttpServer server, String path, HttpHandler handler) {
        server.removeContext(path);
        server.createContext(path, logged(handler));
    }

    /** Puts a fixed answer in the place of a path's. */
    public static void answer(HttpServer server, String path, int status, String type, String body) {
        serve(server, path, ex -> send(ex, status, type, body.getBytes(StandardCharsets.UTF_8)));
    }

    public static long served(String prefix) {
        return log.stream().filter(line -> line.startsWith(prefix)).count();
    }

    public static void advision(HttpExchange ex) throws IOException {
        file(ex, new File(DATA, "advision/ad.json"), "application/json");
    }

    public static void gnad(HttpExchange ex) throws IOException {
        file(ex, new File(DATA, "gnad/ads.json"), "application/json");
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** One line of data/meta.txt: code param ad update. */
    private static String[] metaEntry(String code) throws IOException {
        for (String line : Files.readAllLines(new File(DATA, "meta.txt").toPath())) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 4 && f[0].equals(code)) {
                return f;
            }
        }
        return null;
    }

    private static void meta(HttpExchange ex) throws IOException {
        String[] entry = metaEntry(query(ex).get("code"));
        if (entry == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String body = "url:http://localhost:8080/content/" + entry[0] + "\n" + "paid:" + paid + "\n"
                + "update:" + entry[3] + "\n" + "param:" + entry[1] + "\n" + "ad:" + entry[2] + "\n";
        send(ex, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void verify(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(ex.getRequestMethod()) || !body.startsWith("uid=")) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        String session = sessions.computeIfAbsent(body.substring(4), uid -> UUID.randomUUID().toString()
                .replace("-", "").toUpperCase());
        send(ex, 200, "text/plain", session.getBytes(StandardCharsets.UTF_8));
    }

    public static void content(HttpExchange ex) throws IOException {
        String code = new File(ex.getRequestURI().getPath()).getName();
        String[] entry = metaEntry(code);
        File file = new File(DATA, "content/" + new File(String.valueOf(query(ex).get("file"))).getName());
        if (entry == null || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        try {
            byte[] body = encrypt(Files.readAllBytes(file.toPath()),
                    key(entry[1], ex.getRequestHeaders().getFirst("User-Agent")));
            send(ex, 200, contentType(file.getName()), body);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The last 16 bytes of SHA-256 over the hex-decoded uid and then the agent (the meta's param). */
    static byte[] key(String agent, String uid) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        if (uid != null && uid.length() % 2 == 0) {
            byte[] id = new byte[uid.length() / 2];
            for (int i = 0; i < id.length; i++) {
                id[i] = (byte) Integer.parseInt(uid.substring(i * 2, i * 2 + 2), 16);
            }
            md.update(id);
        }
        md.update(agent.getBytes(StandardCharsets.UTF_8));
        byte[] digest = md.digest();
        byte[] key = new byte[KEY_LENGTH];
        System.arraycopy(digest, digest.length - KEY_LENGTH, key, 0, KEY_LENGTH);
        return key;
    }

    /**
     * 16 KiB chunks: a chunk is AES/ECB/PKCS5 encrypted when the length counted since the last
     * encrypted chunk is a multiple of cipher_unit, else it is sent as it is.
     */
    static byte[] encrypt(byte[] plain, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int flipLength = 0;
        for (int off = 0; off < plain.length; off += CHUNK) {
            int length = Math.min(CHUNK, plain.length - off);
            if (flipLength % CIPHER_UNIT == 0) {
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                out.write(cipher.doFinal(plain, off, length));
                flipLength = length;
            } else {
                out.write(plain, off, length);
                flipLength += length;
            }
        }
        return out.toByteArray();
    }

    public static void notice(HttpExchange ex) throws IOException {
        long last = Long.parseLong(query(ex).getOrDefault("lastNotification", "0"));
        StringBuilder body = new StringBuilder();
        for (String line : Files.readAllLines(new File(DATA, "notices.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (line.startsWith("#") || f.length < 4 || Long.parseLong(f[0]) <= last) {
                continue;
            }
            String[] names = {"notificationNo:", "title:", "content:", "link:"};
            for (int i = 0; i < 4; i++) {
                if (!f[i].isEmpty()) {
                    body.append(names[i]).append(f[i]).append('\n');
                }
            }
            break;
        }
        send(ex, 200, "text/plain; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Reads a multipart/form-data body and answers each field and the file's name, type and size. */
    public static void post(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!"POST".equals(ex.getRequestMethod()) || at < 0) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        byte[] delimiter = ("--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder answer = new StringBuilder();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headStart);
            if (next < 0 || headStart > body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int dataEnd = next - 2;
            int length = dataEnd - (headEnd + 4);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (filename != null) {
                String partType = head.replaceAll("(?s).*Content-Type: *([^\r\n]*).*", "$1");
                answer.append(name).append('=').append(filename).append(" (").append(length)
                        .append(" bytes, ").append(partType).append("); ");
            } else {
                answer.append(name).append('=')
                        .append(new String(body, headEnd + 4, length, StandardCharsets.UTF_8)).append("; ");
            }
            start = next;
        }
        send(ex, 200, "text/plain; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void file(HttpExchange ex, File file, String type) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        String[][] types = {{".jpg", "image/jpeg"}, {".png", "image/png"}, {".gif", "image/gif"},
                {".mp4", "video/mp4"}, {".3gp", "video/3gpp"}};
        for (String[] t : types) {
            if (lower.endsWith(t[0])) {
                return t[1];
            }
        }
        return "application/octet-stream";
    }

    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
