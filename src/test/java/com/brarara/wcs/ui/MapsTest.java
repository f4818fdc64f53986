/*
 * Tests the map and location screens under Robolectric. GPS fixes go through the shadowed
 * LocationManager of the context the location service holds; nearby screens are reached through
 * app links routed by ActivityUtility, and their lists are read as task ids. A shadow geocoder
 * knows one place, so place search can find it while reverse lookups find nothing. Google's map is
 * absent, so tests check the list side, or set a GoogleMap over a proxy delegate by reflection.
 * The last test calls the web page's JS bridge for positions and reads the messages it queues.
 */
package com.brarara.wcs.ui;

import static com.brarara.wcs.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.SelectLocationMapView;
import com.brarara.android.location.activity.SelectLocationActivity;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.core.ExposedJsApi;
import com.brarara.mundo.core.MundoWebView;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.NationalLocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.ui.city.NationalCityActivity;
import com.brarara.wcs.util.SharedPreferencesUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Maps, nearby tasks and location, and HERE reverse geocoding at the start. */
@RunWith(WcsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {

    /** The GPS of the context the location service keeps (the first test's application, in a shared process). */
    private static LocationManager gps() {
        // The service's context is private, so it is read by reflection; a simulated fix is seen
        // on that context's LocationManager, not on the current application's.
        Context context = ReflectionHelpers.getField(NationalLocationService.getInstance(), "defaultContext");
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The GPS gives a fix to whoever asks, until done holds. */
    private static void fixUntil(double lat, double lng, String what, BooleanSupplier done) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix carries the current time so it is fresh when it arrives.
        location.setTime(System.currentTimeMillis());
        waitUntil(what, () -> {
            // The fix is sent again on every check, so a listener that registers after the wait
            // begins still gets one.
            shadowOf(gps()).simulateLocation(location);
            return done.getAsBoolean();
        });
    }

    /** The city choice locates the device and keeps the fix (its GPS city is the one Google's geocoder names). */
    private static NationalCityActivity locatedAt(double lat, double lng) {
        grantStartPermissions();
        NationalCityActivity city = Robolectric.buildActivity(NationalCityActivity.class).setup().get();
        TextView gpsCity = city.findViewById(R.id.gps_city_textview);
        // The GPS city text fills once the fix has been located and named.
        fixUntil(lat, lng, "the GPS city", () -> gpsCity.getText().length() > 0);
        return city;
    }

    /** A screen reached by an app link, as ActivityUtility routes it. */
    private static <T extends Activity> T route(String link, Class<T> screen) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // switchTo routes the ACTION_VIEW link to its screen, which next then yields from the
        // host.
        ActivityUtility.switchTo(host, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return next(host, screen).get();
    }

    /** Ids of the tasks in a nearby screen's list. */
    private static List<Long> tasks(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not JsonObject are skipped, so only tasks give ids, in list order.
            if (adapter.getItem(i) instanceof JsonObject) {
                ids.add(((JsonObject) adapter.getItem(i)).get("id").getAsLong());
            }
        }
        return ids;
    }

    /** The rows of the place history a search screen shows (after its header). */
    private static List<String> history(ListView list) {
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header; getView with no recycled view builds each row to read
        // its name.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textview_searchhistory_name)).getText().toString());
        }
        return rows;
    }

    @Test
    public void nearbyTasksSortedByDistanceFromTheFix() {
        locatedAt(3.1190, 101.6775); // Mid Valley, Kuala Lumpur
        LocationService.getInstance().setSelectedCity(6004);
        NearbyActivity nearby = route("wcs://nearby", NearbyActivity.class);
        // Google's map never gets ready here (no Play services): the list side still fills
        waitUntil("the nearby tasks", () -> tasks(nearby.listView).size() == 3);
        // From Mid Valley the three tasks come nearest first: 1001, 1002, 1003.
        assertEquals(Arrays.asList(1001L, 1002L, 1003L), tasks(nearby.listView));
        // No map, yet the screen stays open.
        assertNull(nearby.mapView.getGoogleMap());
        assertFalse(nearby.isFinishing());
        screenshot(nearby, "nearby");
    }

    @Test
    public void choosingAPlaceUpdatesTheHereList() {
        locatedAt(3.1190, 101.6775);
        LocationService.getInstance().setSelectedCity(6004);
        // the screen asks Play services (absent here) for the last fix and handles no error
        RxJavaPlugins.setErrorHandler(e -> { });
        HerenearbyActivity nearby = route("wcs://herenearby", HerenearbyActivity.class);
        // The handler is reset right after the screen is built, so only errors of its start are
        // swallowed.
        RxJavaPlugins.reset();
        waitUntil("the nearby tasks", () -> tasks(nearby.listView).size() == 3);
        nearby.findViewById(R.id.textView_moretask_here).performClick();
        SearchHereLocationActivity search = next(nearby, SearchHereLocationActivity.class).get();
        // typing asks for suggestions; pulling them up asks again, and the answer ends the pull
        ((TextView) search.findViewById(R.id.editText_address)).setText("KLCC");
        PullToRefreshListView suggestions = search.findViewById(R.id.lsv_search_location);
        settle(300);
        // A negative distance pulls from the bottom of the suggestions.
        pull(suggestions, -600);
        assertTrue(suggestions.isRefreshing());
        waitUntil("the suggestions' pull to end", () -> !suggestions.isRefreshing());
        Intent place = new Intent().putExtra("name", "KLCC").putExtra("latitude", 3.1578).putExtra("longitude", 101.7119);
        // The result is handed back as the search screen would: result code 1 with the place's
        // name and coordinates.
        shadowOf(nearby).receiveResult(search.getIntent(), 1, place);
        // From KLCC the order reverses, 1003 now nearest.
        waitUntil("the list from the place", () -> tasks(nearby.listView).equals(Arrays.asList(1003L, 1002L, 1001L)));
        assertEquals("KLCC", ((TextView) nearby.findViewById(R.id.textView_moretask_here)).getText().toString());
    }

    /** The device's geocoder (a platform service, Robolectric's knows no place): it knows one place of George Town. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
            Address place = new Address(Locale.ENGLISH);
            place.setFeatureName("Tanjung Tokong");
            place.setLocality("George Town");
            place.setAddressLine(0, "Jalan Tanjung Tokong, 10470 George Town");
            place.setLatitude(5.4589);
            place.setLongitude(100.3065);
            boolean inside = south <= 5.4589 && 5.4589 <= north && west <= 100.3065 && 100.3065 <= east;
            return "Tanjung Tokong".equalsIgnoreCase(name) && inside ? Collections.singletonList(place) : Collections.emptyList();
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Reverse lookups always find nothing.
            return Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void nearbyWithoutFixCentresOnTheChosenCityThenOnAPlaceChosen() {
        grantStartPermissions();
        SystemService.getInstance().initCities().blockingFirst();
        Prefs.remove("gpsCityId");
        LocationService.getInstance().setSelectedCity(6002); // George Town, no fix ever
        // getInstance names the history store before the static putListData writes to it, so the
        // two places are kept where the search screen reads its history.
        SharedPreferencesUtil.getInstance(app(), SearchLocationActivity.SEARCH_HISTORY_LIST);
        SharedPreferencesUtil.putListData("key", Arrays.asList("Gurney Drive", "Tanjung Tokong"));
        NearbyActivity nearby = route("wcs://nearby", NearbyActivity.class);
        // from George Town's centre (5.414130, 100.328755): Chulia Street first, Bayan Lepas last
        waitUntil("the nearby tasks", () -> tasks(nearby.listView).size() == 6);
        List<Long> ids = tasks(nearby.listView);
        assertEquals(1011L, (long) ids.get(0));
        assertEquals(1015L, (long) ids.get(ids.size() - 1));

        // the place search shows the places kept from before; one deleted stays deleted
        nearby.textViewLoadMoreTask.performClick();
        ListView kept = next(nearby, SearchLocationActivity.class).get().lsvSearchHistoryListView;
        assertEquals(Arrays.asList("Gurney Drive", "Tanjung Tokong"), history(kept));
        // Row 1 is the first kept place after the header, Gurney Drive; once deleted, a new search
        // screen no longer lists it.
        kept.getAdapter().getView(1, null, kept).findViewById(R.id.imageview_delete).performClick();
        nearby.textViewLoadMoreTask.performClick();
        SearchLocationActivity search = next(nearby, SearchLocationActivity.class).get();
        assertEquals(Arrays.asList("Tanjung Tokong"), history(search.lsvSearchHistoryListView));

        // a place the search finds and the user picks is the centre of the next load
        search.address.setText("Tanjung Tokong");
        search.imageSearch.performClick();
        ListView found = search.searchLocationListView.getRefreshableView();
        // The found list is ready once it holds a row beyond its header and footer.
        waitUntil("the place found", () -> found.getAdapter().getCount() > found.getHeaderViewsCount() + found.getFooterViewsCount());
        // Position 1 is the first place found, after the header.
        found.performItemClick(null, 1, 0);
        shadowOf(nearby).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("Tanjung Tokong", nearby.textViewLoadMoreTask.getText().toString());
        // setRefreshing reloads around the place picked; from Tanjung Tokong, 1014 comes first.
        nearby.listView.setRefreshing(false);
        waitUntil("the list from the place", () -> tasks(nearby.listView).indexOf(1014L) == 0);
    }

    @Test
    public void nearbyWithoutAnyFixInTheGpsCityWaitsForACentre() {
        grantStartPermissions();
        Prefs.remove("gpsCityId");
        Prefs.remove("location_longitude"); // no fix ever
        Prefs.remove("location_latitude");
        LocationService.getInstance().setSelectedCity(6004); // the default city, the GPS city before a fix
        NearbyActivity nearby = route("wcs://nearby", NearbyActivity.class);
        // no centre, no request; the screen is whole (its set-up ran to the end)
        assertTrue(nearby.findViewById(R.id.showlist_imagebutton).hasOnClickListeners());
    }

    @Test
    public void taskPlaceOnItsOwnMap() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JsonObject row = new JsonObject();
        row.addProperty("id", 1001);
        // A list row holding only the task id is enough to open the task page.
        CommonSwitch.switchToTaskDetail(host, row);
        TaskActivity task = next(host, TaskActivity.class).get();
        waitUntil("the task's place", () -> task.mLocation.getVisibility() == View.VISIBLE);
        task.mLocation.performClick();
        MapPageActivity map = next(task, MapPageActivity.class).get();
        // The map page keeps its markers in a private list; the first is the task's place,
        // compared to within 1e-4 degrees.
        OverlayEntity place = ReflectionHelpers.<List<OverlayEntity>>getField(map.mapView, "mOverlayEntities").get(0);
        assertEquals("Mid Valley Megamall", place.getTitle());
        assertEquals(3.118178, place.getLatitude(), 1e-4);
        assertEquals(101.676888, place.getLongitude(), 1e-4);
    }

    @Test
    public void pagePositionWithCityFromReverseGeocode() throws Exception {
        MundoActivity page = Robolectric.buildActivity(MundoActivity.class).setup().get();
        // exec calls an action of the location plugin with callback id cb and JSON arguments; the
        // text it returns is checked for a code.
        ExposedJsApi bridge = ((MundoWebView) ReflectionHelpers.getField(page, "webView")).exposedJsApi;
        String ask = "[{\"type\":1,\"timeout\":10000,\"reverseGeocoding\":true,\"reverseGeocodingType\":2}]";
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location permission the call answers code 1 at once.
        assertTrue(bridge.exec("location", "getCurrentPosition", "cb", ask).contains("{\"code\":1}"));

        grantStartPermissions();
        LocationManager pageGps = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(pageGps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With permission but the GPS provider off, a type 0 call answers code 1 too.
        assertTrue(bridge.exec("location", "getCurrentPosition", "cb", "[{\"type\":0}]").contains("{\"code\":1}"));

        shadowOf(pageGps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, the answer comes later as a queued JS message, polled while fixes are sent;
        // the array got carries it out of the lambda.
        bridge.exec("location", "getCurrentPosition", "cb", ask);
        String[] got = new String[1];
        fixUntil(5.42, 100.31, "the position", () -> {
            try {
                return (got[0] = bridge.retrieveJsMessages()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The message carries the fix and the city named for it by reverse geocoding.
        assertTrue(got[0], got[0].contains("\"latitude\":5.42") && got[0].contains("\"city\":\"George Town\""));

        // the map picker: save returns the current place to the page
        bridge.exec("location", "getCurrentPosition", "cb", "[{\"isLocationMap\":true}]");
        SelectLocationActivity select = next(page, SelectLocationActivity.class).get();
        // The picker must hold the current place before the map is moved.
        fixUntil(5.41, 100.33, "the current place", () -> ReflectionHelpers.getField(select, "currentLocationInfo") != null);
        // the user moves the map to another place (the map itself, from Play services, is absent here)
        SelectLocationMapView mapView = select.findViewById(com.brarara.library.R.id.location_map);
        mapView.setRefreshButtonClickListener(v -> { });
        BaseMapView map = mapView.getMapView();
        CameraPosition there = new CameraPosition(new LatLng(5.45, 100.31), 15, 0, 0);
        // The proxy delegate answers getCameraPosition with 5.45, 100.31 and returns null for
        // every other call.
        ReflectionHelpers.setField(map, "mGoogleMap", new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class}, (proxy, method, args) -> "getCameraPosition".equals(method.getName()) ? there : null)));
        // Ending a map move makes the picker take the camera position as a second place.
        ReflectionHelpers.<BaseMapView.GoogleStatusChangeListener>getField(map, "googleStatusChangeListener").onMapStatusChangeFinish();
        Menu menu = new PopupMenu(select, null).getMenu(); // the action bar's menu, as the screen fills it
        select.onCreateOptionsMenu(menu);
        // Save sets the result; handed to the page, it queues a message with coords from the fix
        // and optionalCoords from the map.
        menu.performIdentifierAction(com.brarara.library.R.id.menuItem, 0);
        shadowOf(page).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
        got[0] = bridge.retrieveJsMessages();
        assertTrue(got[0], got[0].contains("\"coords\":{\"latitude\":5.41,\"longitude\":100.33}")
                && got[0].contains("\"optionalCoords\":{\"latitude\":5.45,\"longitude\":100.31}"));
    }
}
