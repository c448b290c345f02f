/*
 * Sends one statistics request per post call. It builds the form from CodeTable's names and
 * CryptoUtil's payload, sends it to the address from ServerConfigManager.resolveUrl, and reports
 * the outcome to the listener on the worker thread. readBody is shared with ServerConfigLoader for
 * reading response bodies.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.codes;

import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts to the statistics server on a worker thread: a form with the signature field and the
 * encrypted JSON. The listener gets (true, body) on HTTP 200, else (false, reason).
 */
public class ServerRequestManager {

    /**
     * Created eagerly and holds no state, so every caller shares one stateless object.
     */
    private static final ServerRequestManager instance = new ServerRequestManager();

    public static ServerRequestManager getInstance() {
        return instance;
    }

    public void post(final JSONObject json, final String url, final ResponseListener listener) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The form reads "signatureName=signatureValue&payloadName=payloadValue". Only
                    // the values are URL-encoded; the names come from a table of lower-case
                    // letters and underscore, which need no encoding.
                    String form = CodeTable.buildFourCharKey() + "=" + URLEncoder.encode(CodeTable.buildPrefixedKey(), "UTF-8")
                            + "&" + CodeTable.buildTenCharKey() + "=" + URLEncoder.encode(CryptoUtil.encrypt(json.toString()), "UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfigManager.resolveUrl(url)).openConnection();
                    // Connecting and reading each time out after 15 000 ms. A timeout surfaces as
                    // an exception and is reported as a failure.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    // The body has to be written and the stream closed before getResponseCode,
                    // because that call completes the request.
                    out.close();
                    int code = conn.getResponseCode();
                    // Any status other than 200, including other 2xx codes such as 204, is a
                    // failure. For example, a 204 reports "http 204".
                    if (code != HttpURLConnection.HTTP_OK) {
                        listener.onResult(false, "http " + code);
                        return;
                    }
                    listener.onResult(true, readBody(conn.getInputStream()));
                } catch (Exception e) {
                    // Every exception, whether from encryption, encoding, connecting or reading,
                    // is reported as (false, e.toString()) rather than thrown to the executor.
                    listener.onResult(false, String.valueOf(e));
                }
            }
        });
    }

    /**
     * Reads the stream to its end in 4 KB chunks, closes it, and decodes the collected bytes as
     * UTF-8. An empty body gives "".
     */
    public static String readBody(InputStream in) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }

    public interface ResponseListener {
        void onResult(boolean success, String body);
    }
}
