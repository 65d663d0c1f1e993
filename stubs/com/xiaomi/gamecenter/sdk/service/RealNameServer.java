/*
 * Stand-in for the Xiaomi game center's real-name (login validation) service that
 * RealNameVerifyUtils POSTs to: a loopback HTTP server. It checks the form's HMAC-SHA1 signature
 * of "appId=..&session=..&uid=.." with the app secret it was started with, then answers from the
 * ages it was given: errcode 200 with adult 407 (18 or older) or 408 (under 18) and the age, or
 * adult 409 for a uid with no real name; a bad signature gets errcode 1525.
 */
package com.xiaomi.gamecenter.sdk.service;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RealNameServer implements HttpHandler {
    private static final String TAG = "RealNameServer";
    private static final String PATH = "/api/biz/service/loginvalidate";

    private final String secret;
    private final Map<String, Integer> ages = new ConcurrentHashMap<String, Integer>();
    private HttpServer server;

    private RealNameServer(String secret) {
        this.secret = secret;
    }

    /** Starts on a free loopback port. */
    public static RealNameServer start(String secret) throws IOException {
        RealNameServer realNameServer = new RealNameServer(secret);
        // Port 0 lets the system pick a free port, so the address changes with each start and
        // callers must use url(), unlike the real validation service, which has a fixed remote
        // address.
        realNameServer.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        realNameServer.server.createContext(PATH, realNameServer);
        realNameServer.server.start();
        Log.i(TAG, "started at " + realNameServer.url());
        return realNameServer;
    }

    /** The player uid has a real name with this age. */
    public void setAge(String uid, int age) {
        ages.put(uid, age);
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String origin = "appId=" + form.get("appId") + "&session=" + form.get("session") + "&uid=" + form.get("uid");
        String answer;
        if (!sign(origin).equals(form.get("signature"))) {
            answer = "{\"errcode\":1525,\"errMsg\":\"signature error\"}";
        } else if (ages.containsKey(form.get("uid"))) {
            int age = ages.get(form.get("uid"));
            answer = "{\"errcode\":200,\"adult\":" + (age >= 18 ? 407 : 408) + ",\"age\":" + age + "}";
        } else {
            answer = "{\"errcode\":200,\"adult\":409}";
        }
        Log.i(TAG, origin + " -> " + answer);
        byte[] body = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
