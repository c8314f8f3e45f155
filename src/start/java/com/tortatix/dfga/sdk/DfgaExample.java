/*
 * Starts a stub server on a free port unless dfga.server is set, registers app info for the task,
 * then starts one domain check and two server checks together, each callback keeping its result in
 * a field. After all three have answered it feeds them to SaveEventTask, waits for the last task
 * and for the event database to empty, then prints what the server received and what is still
 * stored.
 */
package com.tortatix.dfga.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tortatix.dfga.sdk.bean.AppInfo;
import com.tortatix.dfga.sdk.bean.CheckResult;
import com.tortatix.dfga.sdk.bean.UrlCheckResult;
import com.tortatix.dfga.sdk.db.EventDatabase;
import com.tortatix.dfga.sdk.http.HttpRequest;
import com.tortatix.dfga.sdk.manager.AppInfoManager;
import com.tortatix.dfga.sdk.net.JsonUtils;
import com.tortatix.dfga.sdk.netcheck.task.DomainChecker;
import com.tortatix.dfga.sdk.netcheck.task.ServerCheckTask;
import com.tortatix.dfga.sdk.task.SaveEventTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The network-diagnosis SDK's example: mvn test -Dtest=DfgaExample. It checks the domain and two
 * game servers (one the dfga server doesn't know), saves the results and prints what the dfga
 * server received. It starts the stub server unless -Ddfga.server names one.
 */
@RunWith(RobolectricTestRunner.class)
public class DfgaExample {
    /**
     * The task id under which app info is registered and every check and event runs.
     */
    private static final int TASK_ID = 7;
    /**
     * Index 0 holds the domain check's result code and index 1 its URL results; index 0 stays null
     * until the callback runs, which the wait below checks.
     */
    private final Object[] domain = new Object[2];
    /**
     * Maps a server name to its loginUrl, error code and result; the LinkedHashMap keeps names in
     * start order.
     */
    private final Map<String, Object[]> servers = new LinkedHashMap<>();

    @Test
    public void run() throws Exception {
        StubServer stub = null;
        if (System.getProperty("dfga.server") == null) {
            // Port 0 lets the stub take any free port, which url() then reports.
            stub = StubServer.start(0);
            // Set before the checks start, so they and the HttpRequest at the end use this stub.
            System.setProperty("dfga.server", stub.url());
        }
        Context context = RuntimeEnvironment.getApplication();
        // The app registers its settings once.
        AppInfoManager.getInstance().setAppInfo(context, TASK_ID, new AppInfo(11, 2, "1.0"));

        new DomainChecker(context).start(TASK_ID, "demo game", new DomainChecker.ResultCallback() {
            @Override
            public void onResult(Context context, int appId, String gameName, int resultCode,
                                 List<UrlCheckResult> checkResults) {
                System.out.println("[dfga] DomainChecker: " + resultCode + " " + JsonUtils.toJson(checkResults));
                domain[0] = resultCode;
                domain[1] = checkResults;
            }
        });
        // name is final so each anonymous callback keeps the server it checked.
        for (final String name : new String[]{"stub-server", "no-such-server"}) {
            new ServerCheckTask(context).startCheck(TASK_ID, name, "demo game", new ServerCheckTask.ResultCallback() {
                @Override
                public void onResult(Context context, String gameId, String gameName, String loginUrl,
                                     int errorCode, CheckResult result) {
                    System.out.println("[dfga] ServerCheckTask " + name + ": " + errorCode + " " + JsonUtils.toJson(result));
                    servers.put(name, new Object[]{loginUrl, errorCode, result});
                }
            });
        }
        waitUntil(new Done() {
            public boolean done() {
                // All three callbacks must have run: the domain result and both server entries.
                return domain[0] != null && servers.size() == 2;
            }
        });

        // Correct results are stored; an error is uploaded at once with the stored ones.
        new SaveEventTask(context, TASK_ID, "domain", (Integer) domain[0], (List<UrlCheckResult>) domain[1]).execute();
        SaveEventTask last = null;
        for (String name : new String[]{"stub-server", "no-such-server"}) {
            Object[] server = servers.get(name);
            // The server form of SaveEventTask takes the login URL and the CheckResult, where the
            // domain form above takes the URL results.
            last = new SaveEventTask(context, TASK_ID, name, (String) server[0], (Integer) server[1], (CheckResult) server[2]);
            last.execute();
        }
        // Waits at most 20 s for the last task started.
        last.get(20, TimeUnit.SECONDS);
        final EventDatabase database = EventDatabase.getInstance(context);
        waitUntil(new Done() {
            public boolean done() {
                // Uploading takes events out of the store, so an empty database means every upload
                // has finished; after 20 s the run goes on either way.
                return database.getEvents().isEmpty();
            }
        });
        System.out.println("[dfga] server received: " + new HttpRequest(System.getProperty("dfga.server")
                + "/dfga/received", HttpRequest.HttpMethod.GET).execute());
        System.out.println("[dfga] database holds: " + JsonUtils.toJson(database.getEvents()));
        // Only a stub started here is stopped; a server named by -Ddfga.server is left alone.
        if (stub != null) {
            stub.stop();
        }
    }

    private interface Done {
        boolean done();
    }

    /** Runs the main looper until done, at most 20 s. */
    private static void waitUntil(Done done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
