package stubserver;

import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The dfga server's part of the stub server: sdk config, game id, game servers, ping config,
 * three files and the update config naming them, md5 check, login page, event upload.
 */
class DfgaRoutes {
    static void register(StubServer server) {
        Properties data = server.data;
        // Files may be served from another server (dfga.cdn); the md5 check uses this one's.
        String files = data.getProperty("dfga.cdn", server.url()) + "/dfga/file?name=";
        List<Object> received = new ArrayList<>();

        server.route("/dfga/sdkConfig", (params, body) -> {
            Map<String, Object> config = new HashMap<>();
            config.put("loginUrl", server.url() + "/dfga/login");
            config.put("serverName", data.getProperty("dfga.serverName"));
            return StubServer.answer(0, "ok", config);
        });
        server.route("/dfga/gameId", (params, body) -> StubServer.answer(0, "ok",
                Collections.singletonMap("gameId", Integer.parseInt(data.getProperty("dfga.gameId")))));
        server.route("/dfga/updateConfig", (params, body) -> {
            Map<String, Object> config = new HashMap<>();
            config.put("firstUrl", data.getProperty("dfga.url1", files + 1));
            config.put("secondUrl", data.getProperty("dfga.url2", files + 2));
            config.put("thirdUrl", data.getProperty("dfga.url3", files + 3));
            return StubServer.answer(0, "ok", config);
        });
        server.route("/dfga/file", (params, body) -> data.getProperty("dfga.file" + params.get("name"), ""));
        server.route("/dfga/checkMd5", (params, body) -> {
            List<String> expected = Arrays.asList(md5(data.getProperty("dfga.file1")),
                    md5(data.getProperty("dfga.file2")), md5(data.getProperty("dfga.file3")));
            boolean match = expected.equals(StubServer.GSON.fromJson(body, Map.class).get("md5"));
            return StubServer.answer(match ? 0 : 1, match ? "ok" : "md5 mismatch", null);
        });
        // The server given by name listens on this server's port.
        server.route("/dfga/gameServers", (params, body) -> StubServer.answer(0, "ok",
                data.getProperty("dfga.serverName").equals(params.get("serverName"))
                        ? Collections.singletonList(Collections.singletonMap("ipPorts",
                                data.getProperty("dfga.ipPorts", "127.0.0.1:" + server.port())))
                        : Collections.emptyList()));
        server.route("/dfga/pingConfig", (params, body) -> StubServer.answer(0, "ok",
                JsonParser.parseString(data.getProperty("dfga.pingConfig"))));
        server.route("/dfga/login", (params, body) -> "login ok");
        // Takes the events only when every token signs taskId, appId, eventKey and timestamp.
        server.route("/dfga/upload", (params, body) -> {
            List<Map<String, String>> events = (List<Map<String, String>>) StubServer.GSON.fromJson(body, Map.class).get("events");
            for (Map<String, String> e : events) {
                String signed = e.get("taskId") + e.get("appId") + e.get("eventKey") + e.get("timestamp") + data.getProperty("dfga.secret");
                if (!md5(signed).equals(e.get("token"))) {
                    return StubServer.answer(1, "wrong token", null);
                }
            }
            synchronized (received) {
                received.addAll(events);
            }
            return StubServer.answer(0, "ok", null);
        });
        server.route("/dfga/received", (params, body) -> {
            synchronized (received) {
                return StubServer.GSON.toJson(received);
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
