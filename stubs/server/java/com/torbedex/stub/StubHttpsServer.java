package com.torbedex.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stands in for the app's backend (the *.example hosts) and the outside web APIs it calls (Google
 * Maps Distance Matrix and Directions, the partner lab, the cell-location service, YouTube
 * thumbnails): one HTTPS server on 127.0.0.1:443 per JVM. stubs/hosts (-Djdk.net.hosts.file)
 * sends every host the app names to 127.0.0.1; the certificate made by stubs/stub-tls.sh
 * (-Dstub.keyStore) names them all and is the one the test JVM trusts. StubRoutes answers each
 * path from the state it keeps. Robolectric loads test classes anew in each sandbox, each copy
 * with its own statics: every public method here hands over to the system class loader's copy.
 */
public final class StubHttpsServer {
    public static final int PORT = 443;

    private static SSLServerSocket server;
    private static final List<Map<String, String>> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private StubHttpsServer() {
    }

    /** Starts the server once per JVM; call it from every test that needs it. */
    public static void start() {
        if (!inSystemLoader()) {
            system("start");
            return;
        }
        synchronized (StubHttpsServer.class) {
            if (server == null) {
                try {
                    server = create();
                    System.out.println("StubHttpsServer: https on " + server.getLocalSocketAddress());
                } catch (Exception e) {
                    throw new IllegalStateException("stub server did not start on 127.0.0.1:" + PORT, e);
                }
            }
        }
    }

    /**
     * The requests received so far, oldest first, each as method, host, path, query, body and
     * the headers (as "header.Name").
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> requests() {
        if (!inSystemLoader()) {
            return (List<Map<String, String>>) system("requests");
        }
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** The last OTP made for key (a user id, patient id, phone number or e-mail), or null. */
    public static String lastOtp(String key) {
        if (!inSystemLoader()) {
            return (String) system("lastOtp", key);
        }
        return StubRoutes.otp(key);
    }

    /** A copy of the stored collection name (e.g. "users", "appointments", "orders"). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> state(String name) {
        if (!inSystemLoader()) {
            return (List<Map<String, Object>>) system("state", name);
        }
        return StubRoutes.copy(name);
    }

    /** Answers requests to path (as the handlers name it, e.g. "razorPay/razorPayPaymentStatus"), or to a path that ends in it, with what a test gives, until reset. */
    public static void answer(String path, Supplier<String> json) {
        if (!inSystemLoader()) {
            system("answer", path, json);
            return;
        }
        StubRoutes.ANSWERS.put(path.toLowerCase(), json);
    }

    /** Forgets every request, OTP and stored row, and reads the seed data again. */
    public static void reset() {
        if (!inSystemLoader()) {
            system("reset");
            return;
        }
        REQUESTS.clear();
        StubRoutes.reset();
    }

    private static boolean inSystemLoader() {
        return StubHttpsServer.class.getClassLoader() == ClassLoader.getSystemClassLoader();
    }

    private static Object system(String name, Object... args) {
        try {
            Class<?> c = Class.forName(StubHttpsServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            for (Method m : c.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("stub server: " + name, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLServerSocket create() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        // the JDK's own TLS, not whichever provider Robolectric has put first (Conscrypt)
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);
        initJsse(tls);

        StubRoutes.reset();
        SSLServerSocket s = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    daemon(() -> connection(c));
                } catch (IOException e) {
                    // closed
                }
            }
        });
        return s;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-https");
        t.setDaemon(true);
        t.start();
    }

    /**
     * The JDK's TLS sets up its named groups once per JVM with EC parameters from the FIRST
     * security provider; under Robolectric that is Conscrypt, which throws on the binary curves
     * and leaves the JDK's TLS broken. So make the first engine with Conscrypt out of the list.
     */
    private static void initJsse(SSLContext tls) {
        Provider first = Security.getProviders()[0];
        boolean conscrypt = "Conscrypt".equals(first.getName());
        if (conscrypt) {
            Security.removeProvider(first.getName());
        }
        try {
            tls.createSSLEngine();
        } finally {
            if (conscrypt) {
                Security.insertProviderAt(first, 1);
            }
        }
    }

    /**
     * One client connection: HTTP/1.1 requests one after the other (keep-alive). A plain parser
     * rather than com.sun.net.httpserver, which refuses the raw "|" of the Distance Matrix URLs.
     */
    private static void connection(Socket c) {
        try (Socket socket = c; InputStream in = new BufferedInputStream(socket.getInputStream());
             OutputStream out = socket.getOutputStream()) {
            socket.setSoTimeout(120_000);
            while (true) {
                String line = line(in);
                while (line != null && line.isEmpty()) {
                    line = line(in);
                }
                if (line == null) {
                    return;
                }
                String[] start = line.split(" ");
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        headers.merge(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim(), (a, b) -> a + "," + b);
                    }
                }
                byte[] body = body(in, headers);
                Reply reply;
                try {
                    Req r = new Req(start[0], start.length > 1 ? start[1] : "/", headers, body);
                    Map<String, String> log = new LinkedHashMap<>();
                    log.put("method", r.method);
                    log.put("host", r.host);
                    log.put("path", r.path);
                    log.put("query", r.query);
                    log.put("body", r.body);
                    headers.forEach((k, v) -> log.put("header." + k, v));
                    REQUESTS.add(log);
                    reply = Reply.of(StubRoutes.handle(r));
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = Reply.status(500, Collections.singletonMap("response", String.valueOf(e)));
                }
                boolean head = "HEAD".equals(start[0]);
                out.write(("HTTP/1.1 " + reply.status + " " + (reply.status < 400 ? "OK" : "Error") + "\r\nContent-Type: " + reply.type
                        + "\r\nContent-Length: " + reply.body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                if (!head) {
                    out.write(reply.body);
                }
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    return;
                }
            }
        } catch (IOException e) {
            // the client has gone
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch = in.read(); ch != '\n'; ch = in.read()) {
            if (ch < 0) {
                return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
            }
            if (ch != '\r') {
                b.write(ch);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n = Integer.parseInt(line(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                b.write(in.readNBytes(n));
                line(in);
            }
            for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
                // trailers
            }
            return b.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
    }

    /** One request: method, host, path, and the query, form and multipart fields as params. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final String query;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String method, String target, Map<String, String> headers, byte[] raw) {
            this.method = method;
            this.headers.putAll(headers);
            String h = headers.getOrDefault("host", "");
            host = h.replaceFirst(":\\d+$", "");
            String t = target.replaceFirst("^https?://[^/]*", "");
            int q = t.indexOf('?');
            path = q < 0 ? t : t.substring(0, q);
            query = q < 0 ? null : t.substring(q + 1);
            decode(query);
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/")) {
                multipart(raw, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
                body = "(multipart " + raw.length + " bytes)";
            } else {
                body = new String(raw, StandardCharsets.UTF_8);
                if (type.contains("x-www-form-urlencoded")) {
                    decode(body);
                }
            }
        }

        private void decode(String form) {
            if (form == null) {
                return;
            }
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(unescape(k), unescape(v));
            }
        }

        private static String unescape(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        private void multipart(byte[] raw, String boundary) {
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) {
                    continue;
                }
                String head = part.substring(0, end);
                String content = part.substring(end + 4).replaceFirst("\r\n$", "");
                String name = head.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        /** A param, or "" when absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** What a handler answers: a status and a body of a content type. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** A Map or List becomes JSON, a String plain text, bytes a PNG image. */
        static Reply of(Object o) {
            if (o instanceof Reply) {
                return (Reply) o;
            }
            if (o instanceof byte[]) {
                return new Reply(200, "image/png", (byte[]) o);
            }
            if (o instanceof String) {
                return new Reply(200, "text/plain; charset=utf-8", ((String) o).getBytes(StandardCharsets.UTF_8));
            }
            return status(200, o);
        }

        static Reply status(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", StubJson.write(json).getBytes(StandardCharsets.UTF_8));
        }
    }
}
