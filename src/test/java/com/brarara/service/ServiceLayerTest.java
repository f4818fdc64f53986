/*
 * Tests the service layer without screens. Calls return RxJava Observables of Response, and answer
 * subscribes and waits for the first item or error. The test instance itself is the EventBus
 * subscriber for the message test and collects posted texts in messages. The network switch-off,
 * the EventBus registration and the stopped job queue are each undone in finally, so no test
 * leaves them changed.
 */
package com.brarara.service;

import static com.brarara.wcs.TestSupport.app;
import static com.brarara.wcs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.birbit.android.jobqueue.JobManager;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.job.JobManagerUtils;
import com.brarara.service.cache.ACache;
import com.brarara.service.http.Response;
import com.brarara.service.http.exception.NetworkConnectionException;
import com.brarara.service.http.exception.RequestFailureException;
import com.brarara.service.service.ActivityService;
import com.brarara.service.service.MediaService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.service.sqlite.SearchHistoryTable;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.http.WcsSubscriber;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

/** The service layer: the cache, the tables and the answers of the stand-in server as the services take them. */
@RunWith(WcsTestRunner.class)
public class ServiceLayerTest {

    /**
     * onEvent fills this list while the instance is registered with EventBus, and
     * aServerErrorReachesTheScreensAsTextAndCode reads it.
     */
    private final List<String> messages = new ArrayList<>();

    /** What WcsSubscriber posts for the screens (EventBus). */
    public void onEvent(MessageEvent event) {
        // EventBus finds this handler by its onEvent name and MessageEvent parameter; the text is
        // kept for the assertion.
        messages.add(event.getMsg());
    }

    /** The home page's activities of a city, as HomeFragment asks for them. */
    private static Observable<Response> activities(long cityId) {
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", cityId);
        params.put("locationId", 0);
        params.put("locationType", 1);
        // Only cityId varies; locationId 0 with locationType 1 is fixed.
        return ActivityService.getInstance().getActivitiesV2(params);
    }

    /** The Response or the error the call ends with. */
    private static Object answer(Observable<Response> call) {
        AtomicReference<Object> r = new AtomicReference<>();
        // The item and the error go into the same reference, so the result is a Response on
        // success or the Throwable on failure, and the caller casts to the one it expects.
        call.subscribe(r::set, r::set);
        waitUntil("the answer", () -> r.get() != null);
        return r.get();
    }

    @Test
    public void aValueWithASaveTimeIsGoneOnceItExpires() throws InterruptedException {
        ACache cache = ACache.get(app());
        // The save time of 1 must run out within the 1100 ms sleep below for the value to be gone.
        cache.put("countries", "{}", 1);
        assertEquals("{}", cache.getAsString("countries"));
        Thread.sleep(1100);
        assertNull(cache.getAsString("countries"));
    }

    @Test
    public void searchHistoryKeepsAKeywordOnceNewestFirstAndTwentyAtMost() {
        SearchHistoryTable history = SearchHistoryTable.getInstance();
        for (int i = 0; i < 22; i++) {
            history.insertSearchRecord("k" + i);
        }
        // Inserting k3 again returns 0 and neither moves nor duplicates it.
        assertEquals(0, history.insertSearchRecord("k3"));
        List<String> shown = history.getHistoryRecords();
        assertEquals(20, shown.size());
        assertEquals("k21", shown.get(0));
        // Newest first, k21 down to k4 fill indexes 0 to 17, k3 stays at 18 and k2 at 19; k0 and
        // k1 fall outside the twenty shown.
        assertEquals(18, shown.indexOf("k3"));
        assertEquals("k2", shown.get(19));
    }

    @Test
    public void aServerErrorReachesTheScreensAsTextAndCode() {
        EventBus.getDefault().register(this);
        try {
            // An empty WcsSubscriber subclass is enough, since the error handling that posts the
            // MessageEvent is WcsSubscriber's own.
            ActivityService.getInstance().getActivityDetailV2(999).subscribe(new WcsSubscriber(app()) {
            });
            waitUntil("the message", () -> !messages.isEmpty());
            // The server's text and code come joined by a |.
            assertEquals("Activity 999 not found|1", messages.get(0));
        } finally {
            // Unregistering in finally keeps this instance from receiving later tests' events.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void offlineAListComesFromTheCacheOrFailsAsNoNetwork() {
        Response online = (Response) answer(activities(8512));
        assertEquals(200, online.getMeta().getCode());
        assertEquals(2, online.getData().getAsJsonArray("bannerActivities").size());
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how the services see the phone as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            // City 8512 was fetched online above, so offline it returns the same data. City 6004
            // never was, so it fails.
            assertEquals(online.getData(), ((Response) answer(activities(8512))).getData());
            Throwable none = (Throwable) answer(activities(6004));
            assertTrue(none instanceof NetworkConnectionException);
            assertEquals(WcsNetworkService.STATUS_HTTP_NO_NETWORK, none.getMessage());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void aRequestTheServerDoesNotKnowEndsInAnError() {
        Object none = answer(TaskService.getInstance().getAssignmentResponse(1));
        assertTrue(String.valueOf(none), none instanceof RequestFailureException);
        // The status and code are joined by a |, as in the server error text.
        assertEquals("404|1", ((Throwable) none).getMessage());
    }

    @Test
    public void aKeptImageStaysWhereItsPathSays() {
        // External storage is set as mounted so the copy has somewhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The queued compression turns the copy into a .webp and deletes it; held back, the copy is seen as returned.
        JobManager jobs = JobManagerUtils.getInstance().getJobManager();
        jobs.stop();
        try {
            // copyInputStreamToFile returns the path of the copy it wrote for savePath 42; the
            // test checks only that this file has bytes.
            String kept = MediaService.getInstance().copyInputStreamToFile(new ByteArrayInputStream(jpeg.toByteArray()), "42");
            assertTrue(kept, new File(kept).length() > 0);
        } finally {
            jobs.start();
        }
    }
}
