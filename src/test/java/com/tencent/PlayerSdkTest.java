/*
 * Runs the player SDK's helpers under Robolectric, one area per test: XML path lookups, URL and
 * query parsing, the mapping of exceptions to error codes, and episode lookups against the test
 * server inherited from AppTest. It also covers storage and battery readings taken from shadowed
 * file systems and broadcasts, log forwarding to a listener, and the download configuration. Each
 * test begins with the SDK started on the test application. Some helpers keep static state, such
 * as the battery receiver and the log listener, so the tests that touch them clear it again. The
 * episode test stops the server to turn a success into a network failure.
 */
package com.tencent;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.draradex.android.AppTest;
import com.tencent.ads.utility.XmlPathUtil;
import com.tencent.httpproxy.factory.DownloadConfig;
import com.tencent.httpproxy.factory.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.AppContextHolder;
import com.tencent.qqlive.mediaplayer.config.ConfigStore;
import com.tencent.qqlive.mediaplayer.download.LocalFactoryProvider;
import com.tencent.qqlive.mediaplayer.episode.EpisodeCallback;
import com.tencent.qqlive.mediaplayer.episode.EpisodeInfo;
import com.tencent.qqlive.mediaplayer.episode.EpisodeProcess;
import com.tencent.qqlive.mediaplayer.episode.EpisodeRequest;
import com.tencent.qqlive.mediaplayer.f.BatteryMonitor;
import com.tencent.qqlive.mediaplayer.f.DiskStorage;
import com.tencent.qqlive.mediaplayer.f.Logger;
import com.tencent.qqlive.mediaplayer.f.NetErrorCodes;
import com.tencent.qqlive.mediaplayer.f.StoragePaths;
import com.tencent.qqlive.mediaplayer.f.UrlUtil;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The 13 files of the player SDK, started as the app starts the SDK (TvboxApplication's initSdk). */
public class PlayerSdkTest extends AppTest {
    @Before
    public void startSdk() {
        // Passes the test application, a key and an empty third argument.
        TVK_SDKMgr.initSdk(RuntimeEnvironment.getApplication(), "key", "");
    }

    @Test
    public void xmlPathsSelectTextsAndNodes() throws Exception {
        // Two ad elements: the first holds the items a and b, the second holds only c.
        String xml = "<root><ad><item>a</item><item>b</item></ad><ad><item>c</item></ad></root>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("a", XmlPathUtil.selectText(doc, "/root/ad/item"));
        // The index counts from 1, so [2] picks the second ad, and its only item gives c.
        assertEquals("c", XmlPathUtil.selectText(doc, "/root/ad[2]/item"));
        // a step without a predicate takes the first match, [*] every one
        assertEquals(1, XmlPathUtil.selectNodesFromDocument(doc, "/root/ad").size());
        assertEquals(2, XmlPathUtil.selectNodesFromDocument(doc, "/root/ad[*]").size());
        // From the root element the path starts below root: [1] takes the first ad, and [*] on
        // item takes both of its items, a and b.
        assertEquals(Arrays.asList("a", "b"), XmlPathUtil.selectTexts(doc.getDocumentElement(), "/ad[1]/item[*]"));
        // Here [*] is on ad, but item has no predicate, so each ad gives only its first item: a
        // from the first, c from the second.
        assertEquals(Arrays.asList("a", "c"), XmlPathUtil.selectTexts(doc.getDocumentElement(), "/ad[*]/item"));
        // A path with no match gives null, not an empty string.
        assertNull(XmlPathUtil.selectText(doc, "/root/none"));
    }

    @Test
    public void urlHelpersParseAndCheck() {
        // The value is URL-decoded, so %20 comes back as a space.
        assertEquals("x y", UrlUtil.getQueryParam("a=1&b=x%20y", "b"));
        // Only the first = splits the key from the value, so the value keeps its own =.
        assertEquals("a=b", UrlUtil.getQueryParam("k=a=b&z=1", "k"));
        // A key that isn't in the query gives an empty string rather than null.
        assertEquals("", UrlUtil.getQueryParam("a=1", "missing"));
        // The QZOutputJson= prefix is cut off and the JSON after it is returned unchanged.
        assertEquals("{\"a\":1}", UrlUtil.stripJsonPrefix("QZOutputJson={\"a\":1}"));
        assertTrue(UrlUtil.isValidUrl("http://example.org/x"));
        // http passes, but a file URL does not count as valid.
        assertFalse(UrlUtil.isValidUrl("file:///x"));
        // The host is taken from the URL with the scheme, port and path dropped; an IP literal
        // comes back as it is.
        assertEquals("127.0.0.1", UrlUtil.resolveIp("http://127.0.0.1:80/"));
    }

    @Test
    public void networkErrorsMapToTheirCodes() {
        assertEquals(-10003, NetErrorCodes.toErrorCode(new ConnectTimeoutException()));
        assertEquals(-10004, NetErrorCodes.toErrorCode(new SocketTimeoutException()));
        assertEquals(-10009, NetErrorCodes.toErrorCode(new FileNotFoundException()));
        // An HttpResponseException carries its status into the code: 404 gives -10404.
        assertEquals(-10404, NetErrorCodes.toErrorCode(new HttpResponseException(404, "Not Found")));
        assertEquals(-11102, NetErrorCodes.toErrorCode(new JSONException("bad")));
        // An IllegalStateException, which has no case of its own in these checks, gives -11100.
        assertEquals(-11100, NetErrorCodes.toErrorCode(new IllegalStateException()));
    }

    @Test
    public void episodesAreFetchedFromTheServerAndParsed() throws Exception {
        // Both callbacks add to the same list, so the answers stay in request order, and errCode
        // is what tells a success from a failure.
        final List<EpisodeInfo> answers = new ArrayList<>();
        EpisodeCallback callback = new EpisodeCallback() {
            @Override
            public void onSuccess(EpisodeInfo info) {
                answers.add(info);
            }

            @Override
            public void onFailure(EpisodeInfo info) {
                answers.add(info);
            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
        // s3_2 is a video id the test server knows.
        new EpisodeProcess(new EpisodeRequest("s3_2", "", "", "", ""), callback).start();
        // The answer comes back on another thread, so the test polls until the callback has fired.
        await("the episodes", () -> answers.size() == 1);
        EpisodeInfo info = answers.get(0);
        assertEquals(0, info.getErrCode());
        assertEquals("episode", info.getVideoItemType());
        // the current video's item, then the five episodes
        assertEquals(6, info.getVideoDataList().size());
        assertEquals("s3_5", info.getVideoDataList().get(5).getVid());

        // An id the server doesn't know fails, with the HTTP status 404 as its error code.
        new EpisodeProcess(new EpisodeRequest("none", "", "", "", ""), callback).start();
        await("the failure", () -> answers.size() == 2);
        assertEquals(404, answers.get(1).getErrCode());
        // An empty id is answered at once inside start(), so the third answer is already in the
        // list and -10007 needs no wait.
        new EpisodeProcess(new EpisodeRequest("", "", "", "", ""), callback).start();
        assertEquals(-10007, answers.get(2).getErrCode());
        server.stop();
        // The same request that succeeded before now fails with a network error, -10002, because
        // the server is stopped.
        new EpisodeProcess(new EpisodeRequest("s3_2", "", "", "", ""), callback).start();
        await("the network failure", () -> answers.size() == 4);
        assertEquals(-10002, answers.get(3).getErrCode());
    }

    @Test
    public void storageAndBatteryAreMeasured() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        File files = StoragePaths.getExternalFilesDir(app);
        // The external files folder sits under the app's package below the external storage root;
        // getFilesSubDir instead adds a folder under the internal files directory.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.draradex.android/files"), files);
        assertEquals(new File(app.getFilesDir(), "download"), StoragePaths.getFilesSubDir(app, "download"));
        // Robolectric's ShadowStatFs takes block counts (total, free, available) with a fixed
        // block of 4096 bytes.
        ShadowStatFs.registerStats(files, 4096, 1024, 512);
        ShadowStatFs.registerStats(app.getFilesDir(), 2048, 1024, 256);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1024, 512, 0);
        DiskStorage disk = DiskStorage.getInstance(app);
        // External storage: 4096 blocks × 4096 bytes = 16 MB total, and 512 available blocks ×
        // 4096 = 2 MB available.
        assertEquals(16, disk.getExternalTotalMb());
        assertEquals(2, disk.getExternalAvailMb());
        // Internal data: 256 available blocks × 4096 bytes = 1 MB.
        assertEquals(1, disk.getDataAvailMb());

        // asked before the SDK has its context, it registers once it has one
        AppContextHolder.setContext(null);
        BatteryMonitor.register();
        assertFalse(BatteryMonitor.isRegistered());
        AppContextHolder.setContext(app);
        BatteryMonitor.register();
        assertTrue(BatteryMonitor.isRegistered());
        // Level 30 on a scale of 200 gives 15 percent, so the monitor divides by the broadcast's
        // scale, not by 100.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
        // The receiver runs on the main looper, so the looper must be idled before the level is
        // read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(15, BatteryMonitor.getBatteryPercent());
        BatteryMonitor.destroy();
        assertFalse(BatteryMonitor.isRegistered());
    }

    @Test
    public void logLinesReachTheListenerAtTheirLevel() {
        final List<String> lines = new ArrayList<>();
        // Each level records a line starting with its own letter, so the list shows which level
        // the Logger picked for each call.
        Logger.setLogListener(new TVK_SDKMgr.OnLogListener() {
            public int e(String tag, String msg) {
                return record("E", tag, msg);
            }

            public int w(String tag, String msg) {
                return record("W", tag, msg);
            }

            public int i(String tag, String msg) {
                return record("I", tag, msg);
            }

            public int d(String tag, String msg) {
                return record("D", tag, msg);
            }

            public int v(String tag, String msg) {
                return record("V", tag, msg);
            }

            private int record(String level, String tag, String msg) {
                lines.add(level + " " + tag + " " + msg);
                return 0;
            }
        });
        // A.java's call reaches e and B.java's reaches w; the message is prefixed with the file
        // name in brackets, and %d is filled from the trailing 3.
        Logger.log("A.java", 1, 10, "Feature", "failed %d times", 3);
        Logger.log("B.java", 2, 20, "Feature", "careful");
        // The listener is static, so it is cleared before the assertion to keep later logging out
        // of this test's list.
        Logger.setLogListener(null);
        assertEquals(Arrays.asList("E Feature [A.java]failed 3 times", "W Feature [B.java]careful"), lines);
    }

    @Test
    public void downloadConfigInitialisesOnceAndStoresTheProxyConfig() throws Exception {
        DownloadConfig.setContextAndChannel(RuntimeEnvironment.getApplication(), "channel");
        DownloadConfig.initDownload();
        assertTrue(DownloadConfig.isInitialized());
        // the default p2p settings were stored
        assertEquals("{\"force_none_p2p\":0,\"use_new_p2p\":0}", ConfigStore.getP2pConfig(RuntimeEnvironment.getApplication()));
        // Only the httpproxy_config entry is stored; other keys, such as other, are dropped.
        DownloadConfig.applyConfigJson("{\"httpproxy_config\":{\"timeout\":5},\"other\":1}", RuntimeEnvironment.getApplication());
        assertEquals("{\"httpproxy_config\":{\"timeout\":5}}", ConfigStore.getProxyConfig(RuntimeEnvironment.getApplication()));
        // Text that isn't JSON leaves the stored proxy config as it was.
        DownloadConfig.applyConfigJson("not json", RuntimeEnvironment.getApplication());
        assertEquals("{\"httpproxy_config\":{\"timeout\":5}}", ConfigStore.getProxyConfig(RuntimeEnvironment.getApplication()));
        // no proxy library: downloads go through the local factory, the same one each time
        assertSame(LocalFactoryProvider.getFactory(), FactoryManager.getProxyFactory());
        // A null argument gives the same factory as the plain getter.
        assertSame(FactoryManager.getProxyFactory(), FactoryManager.getProxyFactoryFor(null));
        // The report manager is one shared instance, the same object on every call.
        assertSame(FactoryManager.getReportManager(), FactoryManager.getReportManager());
    }
}
