/*
 * Each test runs against a stub server that setUp starts, with app info registered for the task.
 * Helpers start more stubs with changed data and point dfga.server at them, run a check and wait
 * for its callback, and read the event database and what the current server received, both as JSON
 * trees. tearDown stops every stub that was started, the extra ones included.
 */
package com.tortatix.dfga.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortatix.dfga.sdk.bean.AppInfo;
import com.tortatix.dfga.sdk.bean.CheckResult;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.UrlCheckResult;
import com.tortatix.dfga.sdk.db.EventDatabase;
import com.tortatix.dfga.sdk.http.HttpRequest;
import com.tortatix.dfga.sdk.manager.AppInfoManager;
import com.tortatix.dfga.sdk.net.JsonUtils;
import com.tortatix.dfga.sdk.netcheck.task.DomainChecker;
import com.tortatix.dfga.sdk.netcheck.task.ServerCheckTask;
import com.tortatix.dfga.sdk.task.NetCorrectTask;
import com.tortatix.dfga.sdk.task.SaveEventTask;
import com.tortatix.dfga.sdk.utils.NetUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The network checks and the event store and upload, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DfgaSdkTest {
    /**
     * The task id that every check, app info and event uses.
     */
    private static final int TASK = 7;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every stub started during a test, so tearDown can stop them all.
     */
    private final List<StubServer> servers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts with a stub on the default data as the server the SDK talks to.
        System.setProperty("dfga.server", start().url());
        AppInfoManager.getInstance().setAppInfo(context, TASK, new AppInfo(11, 2, "1.0"));
    }

    @After
    public void tearDown() {
        for (StubServer server : servers) {
            server.stop();
        }
    }

    /** Starts a stub server whose data has the given keys set to the given values. */
    private StubServer start(String... changes) throws Exception {
        // Without changes the stub reads its default data; with them, a changed copy is written
        // and named through stub.data.
        if (changes.length > 0) {
            Properties data = new Properties();
            // The base data is read from a path relative to the working directory.
            try (Reader in = new InputStreamReader(new FileInputStream("stubs/stub-data.properties"), StandardCharsets.UTF_8)) {
                data.load(in);
            }
            // changes holds keys and values in turn; start("dfga.secret", "another secret"), for
            // example, changes one key.
            for (int i = 0; i < changes.length; i += 2) {
                data.setProperty(changes[i], changes[i + 1]);
            }
            File file = File.createTempFile("stub-data", ".properties");
            file.deleteOnExit();
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                data.store(out, null);
            }
            // stub.data is set only around StubServer.start and cleared in finally, so a later
            // start without changes falls back to the default data even if this start throws.
            System.setProperty("stub.data", file.getPath());
        }
        try {
            StubServer server = StubServer.start(0);
            servers.add(server);
            return server;
        } finally {
            System.clearProperty("stub.data");
        }
    }

    /**
     * Idles the main looper and polls up to 200 times at 50 ms, about 10 s, then asserts, so a
     * condition that is still false fails the test instead of hanging it.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    private static JsonElement json(Object object) {
        // Strings are parsed as JSON text and anything else is first serialized by JsonUtils, so
        // beans, stored events and server replies all compare as JSON.
        return JsonParser.parseString(object instanceof String ? (String) object : JsonUtils.toJson(object));
    }

    private JsonArray stored() {
        return json(EventDatabase.getInstance(context).getEvents()).getAsJsonArray();
    }

    private JsonArray received() {
        // Asks whichever server dfga.server names now, so after a test switches servers this reads
        // from the new one.
        return json(new HttpRequest(System.getProperty("dfga.server") + "/dfga/received",
                HttpRequest.HttpMethod.GET).execute()).getAsJsonArray();
    }

    /**
     * The callback fills a two-slot array with code and results; waiting on slot 0 returns after
     * the first callback only.
     */
    private Object[] domainCheck() throws Exception {
        Object[] result = new Object[2];
        new DomainChecker(context).start(TASK, "game", (c, appId, gameName, code, results) -> {
            result[0] = code;
            result[1] = results;
        });
        waitFor(() -> result[0] != null);
        return result;
    }

    /**
     * Works like domainCheck for one named server: slot 0 holds the error code and slot 1 the
     * CheckResult.
     */
    private Object[] serverCheck(String serverName) throws Exception {
        Object[] result = new Object[2];
        new ServerCheckTask(context).startCheck(TASK, serverName, "game", (c, gameId, gameName, loginUrl, code, r) -> {
            result[0] = code;
            result[1] = r;
        });
        waitFor(() -> result[0] != null);
        return result;
    }

    @Test
    public void domainCheckGivesOneResultPerUrl() throws Exception {
        Object[] result = domainCheck();
        // On the default data the check gives 9000000 and three URLs, and the third's md5 matches
        // the content the stub serves for it.
        assertEquals(9000000, result[0]);
        JsonArray urls = json(result[1]).getAsJsonArray();
        assertEquals(3, urls.size());
        assertEquals(NetUtils.md5("third update file"), urls.get(2).getAsJsonObject().get("md5").getAsString());
    }

    @Test
    public void domainCheckFindsMd5Mismatch() throws Exception {
        // This server expects another third file than the one its files' server (the first) gives.
        String files = System.getProperty("dfga.server");
        // Only dfga.server changes; the first stub still serves the files through dfga.cdn.
        System.setProperty("dfga.server", start("dfga.cdn", files, "dfga.file3", "other file").url());
        assertEquals(9000013, domainCheck()[0]);
    }

    @Test
    public void domainCheckReportsHostThatFailsToResolve() throws Exception {
        // The second file's host doesn't resolve; the first host's addresses must not stand in.
        System.setProperty("dfga.server", start("dfga.url2", "http://no-such-host.invalid/dfga/file?name=2").url());
        // A list instead of an array, because here the check calls back twice.
        List<Object[]> reports = new ArrayList<>();
        new DomainChecker(context).start(TASK, "game", (c, appId, gameName, code, results) ->
                reports.add(new Object[]{code, results}));
        waitFor(() -> reports.size() == 2);
        assertEquals(9000012, reports.get(0)[0]);
        // The first report keeps the one result it had; the third URL came after it.
        assertEquals(1, ((List<?>) reports.get(0)[1]).size());
        assertEquals(9000013, reports.get(1)[0]);
    }

    @Test
    public void serverCheckFillsEveryLog() throws Exception {
        Object[] result = serverCheck("stub-server");
        assertEquals(9000000, result[0]);
        JsonObject logs = json(result[1]).getAsJsonObject();
        // The serverName log holds the checked name followed by a fixed suffix.
        assertEquals("stub-server可用", logs.get("serverName").getAsString());
        // No comma is left after the last address.
        assertTrue(logs.get("dnsLog").getAsString().matches("127\\.0\\.0\\.1(,\\S+)? \\(\\d+ms\\)"));
        assertTrue(logs.get("loginLog").getAsString().contains("bytes from"));
        assertTrue(logs.get("telnetLog").getAsString().contains(" ok "));
        assertTrue(logs.get("pingResult").getAsString().contains(" 0% packet loss"));
        // The trace's first hop is the loopback itself.
        assertTrue(logs.get("traceLog").getAsString().startsWith("1 64 bytes from 127.0.0.1"));
    }

    @Test
    public void serverCheckStopsAtFailingStep() throws Exception {
        // No such server: no port to telnet.
        assertEquals(9000008, serverCheck("no-such-server")[0]);
        // Ping limits the loopback can't meet.
        System.setProperty("dfga.server", start("dfga.pingConfig",
                "{\"count\":2,\"packageLoss\":-1,\"avgDelay\":150,\"maxDelay\":200}").url());
        // A packageLoss limit of -1 fails even at 0% loss, so the ping step fails.
        assertEquals(9000007, serverCheck("stub-server")[0]);
    }

    @Test
    public void serverCheckReadsPortAfterLastColon() throws Exception {
        // The address names the first server's port, with a space or a suffix after the colon.
        String address = "127.0.0.1:" + System.getProperty("dfga.server").replaceAll(".*:", "");
        // With a space after the colon the port still parses and the check passes.
        System.setProperty("dfga.server", start("dfga.ipPorts", address.replace(":", ": ")).url());
        assertEquals(9000000, serverCheck("stub-server")[0]);
        // A suffix after the port gives the same code as a server with no port.
        System.setProperty("dfga.server", start("dfga.ipPorts", address + "/tcp").url());
        assertEquals(9000008, serverCheck("stub-server")[0]);
    }

    @Test
    public void pingOutputParsing() {
        // Linux output with a blank line in it; 2 of 3 packets is 33.3333% loss, which parses as
        // 34, so a fraction rounds up.
        String linux = NetUtils.cleanPingOutput("PING 10.0.0.1 (10.0.0.1) 56(84) bytes of data.\n\n"
                + "3 packets transmitted, 2 received, 33.3333% packet loss, time 402ms\n"
                + "rtt min/avg/max/mdev = 1.100/2.250/3.400/0.050 ms\n");
        assertEquals(34, NetUtils.parsePackageLoss(linux));
        // Delays come back as min, avg and max in that order and are compared exactly, with delta
        // 0.
        assertArrayEquals(new double[]{1.1, 2.25, 3.4}, NetUtils.parseDelays(linux), 0);
        // Busybox output says "packets received" and "round-trip" and has no mdev value.
        String busybox = "3 packets transmitted, 3 packets received, 0% packet loss\n"
                + "round-trip min/avg/max = 0.5/0.6/0.7 ms";
        assertEquals(0, NetUtils.parsePackageLoss(busybox));
        assertArrayEquals(new double[]{0.5, 0.6, 0.7}, NetUtils.parseDelays(busybox), 0);
        // Output with no loss figure counts as 100% loss, and with no delay line parseDelays
        // returns null.
        assertEquals(100, NetUtils.parsePackageLoss("ping: unknown host"));
        assertNull(NetUtils.parseDelays("2 packets transmitted, 0 received, 100% packet loss"));
    }

    @Test
    public void netCorrectTaskStoresEvent() throws Exception {
        String url = System.getProperty("dfga.server") + "/dfga/login";
        // The event for the stub's login URL is stored without being uploaded.
        new NetCorrectTask(context, TASK, url, "200", 35, Collections.singletonMap("k", "v")).execute();
        waitFor(() -> stored().size() == 1);
        JsonObject event = stored().get(0).getAsJsonObject();
        assertEquals("2", event.get("type").getAsString());
        assertEquals("NetCorrect", event.get("eventKey").getAsString());
        // netw is a JSON string inside the event, so it is parsed a second time.
        JsonObject netw = json(event.get("netw").getAsString()).getAsJsonObject();
        assertEquals(url, netw.get("url").getAsString());
        assertTrue(netw.get("ipl").getAsString().startsWith("127.0.0.1"));
        // A stored event is not sent on its own.
        assertEquals(0, received().size());
    }

    @Test
    public void saveEventTaskUploadsErrorsWithStoredEvents() throws Exception {
        CheckResult result = new CheckResult();
        result.setDnsLog("127.0.0.1 (1ms)");
        // A 9000000 result is stored and not uploaded.
        new SaveEventTask(context, TASK, "server", "http://login", 9000000, result).execute();
        waitFor(() -> stored().size() == 1);
        assertEquals(0, received().size());

        // A 9000006 result is sent at once along with the stored event, and the store empties.
        new SaveEventTask(context, TASK, "server", "http://login", 9000006, result).execute();
        waitFor(() -> received().size() == 2 && stored().size() == 0);
        // The error comes first, then the stored NetCorrect event; the error's hint holds the
        // CheckResult's DNS log.
        JsonObject error = received().get(0).getAsJsonObject();
        assertEquals("NetError", error.get("eventKey").getAsString());
        assertEquals("3", error.get("type").getAsString());
        assertTrue(error.get("hint").getAsString().contains("127.0.0.1 (1ms)"));
        assertEquals("NetCorrect", received().get(1).getAsJsonObject().get("eventKey").getAsString());
    }

    @Test
    public void saveEventTaskUploadsUrlResults() throws Exception {
        List<UrlCheckResult> urls = Arrays.asList(new UrlCheckResult("http://host/1", "", "abc"));
        // URL results are uploaded at once as type 4 with the results as JSON in hint, and nothing
        // stays stored.
        new SaveEventTask(context, TASK, "domain", 9000013, urls).execute();
        waitFor(() -> received().size() == 1 && stored().size() == 0);
        JsonObject event = received().get(0).getAsJsonObject();
        assertEquals("4", event.get("type").getAsString());
        assertTrue(event.get("hint").getAsString().contains("\"md5\":\"abc\""));
    }

    @Test
    public void refusedUploadKeepsEvents() throws Exception {
        // A stub with a different secret refuses the upload.
        System.setProperty("dfga.server", start("dfga.secret", "another secret").url());
        List<UrlCheckResult> urls = Arrays.asList(new UrlCheckResult("http://host/1", "", "abc"));
        SaveEventTask task = new SaveEventTask(context, TASK, "domain", 9000013, urls);
        task.execute();
        // Waits for the task instead of polling, since the check is that nothing arrives; the wait
        // lasts at most 10 s.
        task.get(10, TimeUnit.SECONDS);
        assertEquals(0, received().size());
        // The refused event stays in the store.
        assertEquals(1, stored().size());
    }
}
