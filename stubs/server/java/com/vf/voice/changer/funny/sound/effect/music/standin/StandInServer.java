// Stand-in for the app's servers (statistics, server params, privacy page, relax sound files), on
// this machine: the JDK's HTTP server on 127.0.0.1. start() sets the system property vc.server, the
// app's one server address setting (ServerConfigManager.resolveUrl), to its address.
package com.vf.voice.changer.funny.sound.effect.music.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    // files served as they are: the server params and the privacy page
    private static final String ROOT = "stubs/server/";
    // the statistics protocol (the app's CodeTable and CryptoUtil)
    private static final String SIGN_FIELD = "sign";
    private static final String SIGN = "vf_key";
    private static final String DATA_FIELD = "payload_vc";
    private static final byte[] KEY = "vc.protocol.key!".getBytes(StandardCharsets.UTF_8);

    private static HttpServer server;
    private static final Map<String, Integer> hits = new ConcurrentHashMap<>();

    /** Starts once (port: system property vc.server.port, else a free one) and returns the base URL. */
    public static synchronized String start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("vc.server.port", 0)), 0);
            server.createContext("/", StandInServer::handle);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("vc.server", base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        hits.clear();
    }

    /** How many requests reached this path. */
    public static int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        try {
            if (path.equals("/server_param.py")) {
                send(ex, 200, "application/json", Files.readAllBytes(Paths.get(ROOT + "server_param.json")));
            } else if (path.equals("/privacy.html")) {
                send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(Paths.get(ROOT + "privacy.html")));
            } else if (path.equals("/signature.py") && ex.getRequestMethod().equals("POST")) {
                send(ex, 200, "application/json", statistics(readAll(ex.getRequestBody())).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/vf/relax/") && path.endsWith(".ogg")) {
                send(ex, 200, "audio/ogg", sound(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Answers the daily post ("req":"active") and the channel request ("req":"channel") with
     * {code, timestamp (seconds), msg (encrypted JSON)}. The channel comes from the referrer's
     * utm_source (else "organic"), the sub channel from its utm_campaign. A wrong signature or an
     * unreadable payload gets code 1.
     */
    private static String statistics(String form) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        long now = System.currentTimeMillis() / 1000;
        String json;
        try {
            if (!SIGN.equals(fields.get(SIGN_FIELD))) throw new IllegalArgumentException("sign");
            json = new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(fields.get(DATA_FIELD))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "{\"code\":1,\"timestamp\":" + now + ",\"msg\":\"\"}";
        }
        String msg = "{}";
        if (field(json, "req").equals("channel")) {
            String referrer = URLDecoder.decode(field(json, "referrer"), "UTF-8");
            String ch = param(referrer, "utm_source");
            msg = "{\"ch\":\"" + (ch.isEmpty() ? "organic" : ch) + "\",\"sub_ch\":\"" + param(referrer, "utm_campaign") + "\"}";
        }
        String encrypted = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, msg.getBytes(StandardCharsets.UTF_8)));
        return "{\"code\":0,\"timestamp\":" + now + ",\"msg\":\"" + encrypted + "\"}";
    }

    // a string field of a flat JSON object (the request bodies hold no nested objects)
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : "";
    }

    private static String param(String query, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query);
        return m.find() ? m.group(1) : "";
    }

    // A relax sound's bytes: an Ogg page header, then bytes derived from the file name.
    private static byte[] sound(String path) {
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[32 * 1024];
        System.arraycopy("OggS".getBytes(StandardCharsets.UTF_8), 0, data, 0, 4);
        for (int i = 4; i < data.length; i++) data[i] = (byte) (name[i % name.length] * 31 + i);
        return data;
    }

    private static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(data);
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
