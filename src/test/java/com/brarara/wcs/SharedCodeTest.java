/*
 * Tests that JsonUtil's readers give defaults for server fields of the wrong kind. It reaches them
 * through JsonObjToEntityUtils and CommonJsonCheckTools, and calls the others directly. A last
 * test checks that AdWebActivity's WebViewClient opens app links in the app and leaves web links
 * to the WebView.
 */
package com.brarara.wcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarara.common.JsonUtil;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.JsonObjToEntityUtils;
import com.brarara.wcs.entity.Task;
import com.brarara.wcs.ui.AdWebActivity;
import com.brarara.wcs.ui.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Shared code: JsonUtil's defaults for server fields and LabaURLUtil's app links, through their callers. */
@RunWith(WcsTestRunner.class)
public class SharedCodeTest {

    private static JsonObject json(String text) {
        // JsonParser.parse reads leniently, so the test JSON can use single quotes.
        return new JsonParser().parse(text).getAsJsonObject();
    }

    @Test
    public void taskFieldsOfWrongKindGiveTheDefaults() {
        // Example: the string '1001' reads as 1001, null and the array [2] give 0, the number 12
        // reads as "12", 'TRUE' counts as sold out and '1' as a group task.
        JsonObject task = json("{'id':'1001','assignmentId':null,'assignmentStatus':[2],'title':12,"
                + "'taskGroupFlag':'1','sellOutFlag':'TRUE','customerGroupStatus':null}");
        Task t = JsonObjToEntityUtils.getTask(task);
        assertEquals(1001, t.getTaskId());
        assertEquals(0, t.getAssignmentId());
        assertEquals(0, t.getStatus());
        assertEquals("12", t.getTaskTitle());
        assertTrue(CommonJsonCheckTools.isGroupTask(task));
        assertTrue(CommonJsonCheckTools.isSellOut(task));
        assertFalse(CommonJsonCheckTools.isGroupHasApply(task));
        // By contrast, the word 'one' is not a group flag, and the number 1 doesn't count as sold
        // out.
        JsonObject other = json("{'taskGroupFlag':'one','sellOutFlag':1}");
        assertFalse(CommonJsonCheckTools.isGroupTask(other));
        assertFalse(CommonJsonCheckTools.isSellOut(other));
    }

    /** The readers no short caller path reaches. */
    @Test
    public void otherReadsGiveTheirDefaults() {
        // Cases: the string '3.5' reads as 3.5f, 'east' as 0, an object as 0L, and a missing key
        // (null) gives the default -1. An object becomes "{}", JSON null an empty array, an array
        // an empty object, and a null list item "".
        JsonObject o = json("{'lat':'3.5','lng':'east','a':[1,null,'b'],'o':{},'n':null}");
        assertEquals(3.5f, JsonUtil.jsonElementToFloat(o.get("lat")), 0);
        assertEquals(0d, JsonUtil.jsonElementToDouble(o.get("lng")), 0);
        assertEquals(0L, JsonUtil.jsonElementToLong(o.get("o")));
        assertEquals(-1, JsonUtil.jsonElementToInteger(o.get("none"), -1));
        assertEquals("{}", JsonUtil.jsonElementToString(o.get("o")));
        assertEquals(0, JsonUtil.jsonElementToArray(o.get("n")).size());
        assertEquals(0, JsonUtil.jsonElementToJsonObject(o.get("a")).size());
        assertEquals(Arrays.asList("1", "", "b"), JsonUtil.jsonElemenToListString(o.get("a")));
    }

    @Test
    public void adPageOpensAppLinksInTheAppAndLoadsWebLinks() {
        Intent open = new Intent(TestSupport.app(), AdWebActivity.class).putExtra("url", "https://127.0.0.1:8443/a.html");
        AdWebActivity ad = Robolectric.buildActivity(AdWebActivity.class, open).setup().get();
        View v = ad.findViewById(android.R.id.content);
        // Follows first children down from the content view; this ends only if the WebView lies on
        // that first-child chain.
        while (!(v instanceof WebView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        WebView web = (WebView) v;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each getNextStartedActivity takes the intent, so every scheme's check starts with
        // nothing left from the previous one.
        for (String link : new String[] {"wcs://main", "weichaishi://main"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, link));
            assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        }
        // An https link returns false, so the WebView loads it itself, and no screen is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://127.0.0.1:8443/wcs.html"));
        assertNull(shadowOf(ad).getNextStartedActivity());
    }
}
