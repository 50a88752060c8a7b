/*
 * Robolectric tests of the map page, with its drivers and the address under the marker, and of the
 * favorites page. Two request paths are used: the app's own Apiutil, and call, which posts forms
 * over plain HTTP to the backend the Host serves on a local port and reads its JSON with Jackson.
 * login registers and authorizes that way and then writes the token and city into Storage, and
 * favorites seeds favorites the same way before opening MainActivity on the favorites page.
 * Because the map waits before looking up an address and polls drivers on a timer, settle moves
 * the main looper 500 ms per check. pick waits for an enabled search result and taps the first
 * one.
 */
package com.qualeren.zebrataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeren.zebrataxi.activities.FavoriteActionsActivity;
import com.qualeren.zebrataxi.activities.MainActivity;
import com.qualeren.zebrataxi.activities.SearchAddressActivity;
import com.qualeren.zebrataxi.fragments.CallTaxiFragment;
import com.qualeren.zebrataxi.general.App;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.models.DrawerItem;
import com.qualeren.zebrataxi.response.GetAddressResponse;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/** J14 the map with drivers and the address under the marker; J15 favorites. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MapFavoritesTest {

    /**
     * Used to register and to read back this phone's SMS code.
     */
    private static final String PHONE = "79001112233";

    /**
     * Controller of the MainActivity last built by openMain.
     */
    private ActivityController<MainActivity> main;

    @After
    public void finish() {
        Host.finish();
    }

    private MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    @Test
    public void mapShowsTheAddressUnderTheMarkerAndTheDrivers() throws Exception {
        Host host = Host.start();
        // The city centre is stored here, but the location simulated below is what the map should
        // centre on.
        String token = login(55.7887, 49.1221);
        // The user stands at the railway station (address 104).
        LocationManager lm = (LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7877);
        here.setLongitude(49.0996);
        here.setTime(System.currentTimeMillis());
        // The provider is enabled and the location set before the screen opens, so the map finds
        // the user at start.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        MainActivity main = openMain();

        // The first time: the push question (answered Yes) and the geolocation notice.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // A first start shows two dialogs, the push question first; tapping Yes on it must leave
        // both push and GPS allowed and the startup dialogs marked as shown.
        assertEquals(2, dialogs.size());
        dialogs.get(0).findViewById(R.id.yes).performClick();
        assertTrue(Storage.getInstance().isPushAllowed() && Storage.getInstance().isGpsAllowed());
        assertTrue(Storage.getInstance().isStartupDialogsShown());

        MapView map = (MapView) main.findViewById(R.id.map);
        // The map centres on the simulated latitude, not on the city's 55.7887.
        assertEquals(55.7877, map.getMapController().getMapCenter().getLat(), 1e-9);
        TextView address = (TextView) main.findViewById(R.id.fm_address_text);
        settle(host, () -> "Привокзальная площадь, 1".equals(address.getText().toString()));
        // The lookup's point is also stored as the main order's departure.
        assertEquals(104, Storage.getInstance().getMainOrder().getDeparturePoint().getId());
        assertTrue(host.runUntil(() -> drivers(map).size() == 3, 5000));

        // The dispatcher sends the nearest driver to an order at the station: the next poll redraws it.
        Map<?, ?> order = (Map<?, ?>) call("POST", "order", "token=" + token + "&order="
                + URLEncoder.encode("{\"points\":[104,101],\"tariff_id\":1,\"preorder\":false}", "UTF-8")).get("response");
        Host.backend().dispatch((Integer) order.get("id"), "waiting");
        // The moved driver is matched by exact coordinates; the count stays 3, so the poll moved
        // one marker rather than adding one.
        settle(host, () -> drivers(map).stream().anyMatch(p -> p.getLat() == 55.7877 && p.getLon() == 49.0996));
        assertEquals(3, drivers(map).size());

        // The address opens the search; a pick there opens the call page.
        main.findViewById(R.id.fm_address_text).performClick();
        // The search intent carries the current address as its keyword.
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Привокзальная площадь, 1", search.getStringExtra("address_find_keyword"));
        SearchAddressActivity searchScreen = host.launch(SearchAddressActivity.class, search);
        // A null keyword keeps the prefilled search and taps its first result.
        pick(host, searchScreen, null);
        // The result goes back to the main screen by hand, with a result code and no data.
        shadowOf(main).receiveResult(search, shadowOf(searchScreen).getResultCode(), null);
        assertTrue(host.runUntil(() -> page(main) instanceof CallTaxiFragment, 2000));
        // Leaving the map stops the polling.
        assertNull(ReflectionHelpers.getField(host.app(), "getAllDrivers"));

        // The call button opens the call page.
        main.getNavigationDrawer().selectItemByPosition(ScreenTypes.list().indexOf(DrawerItem.MAP));
        assertTrue(host.runUntil(() -> main.findViewById(R.id.fm_call_taxi) != null, 2000));
        main.findViewById(R.id.fm_call_taxi).performClick();
        assertTrue(host.runUntil(() -> page(main) instanceof CallTaxiFragment, 2000));
    }

    /** The map looks up each point where it stops: a lookup in flight must not answer for the next one. */
    @Test
    public void twoLookupsInFlightGetTheirOwnAddresses() {
        Host host = Host.start();
        // Only a city id is stored; no login is needed for these lookups.
        Storage.getInstance().setCityId(1);
        List<String> found = new ArrayList<>();
        for (double[] point : new double[][] {{55.7877, 49.0996}, {55.6063, 49.2787}}) {
            // Both lookups start before either answers, so their answers must not be mixed up.
            Apiutil.getInstance().getAddress((App) host.app(), new Apiutil.InContextExecutor<GetAddressResponse>() {
                @Override
                public void onRequestSuccess(GetAddressResponse response) {
                    found.add(response.getPoints().get(0).getStreet());
                }

                @Override
                public void onRequestError(AppException exception) {
                    // An error is recorded as null so it still counts toward the two answers and
                    // the contains check fails.
                    found.add(null);
                }
            }, point[0], point[1], "");
        }
        assertTrue(host.runUntil(() -> found.size() == 2, 5000));
        // contains is used because the answers may come back in either order.
        assertTrue(found.contains("Привокзальная площадь") && found.contains("Аэропорт"));
    }

    @Test
    public void outsideTheServedDistrictTheCallButtonHides() throws Exception {
        Host host = Host.start();
        // No location: the map centres on the stored city, here far from every address.
        login(55.5, 48.5);
        // Marking the startup dialogs as shown makes the screen open with no dialog.
        Storage.getInstance().setStartupDialogsShown(true);
        MainActivity main = openMain();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(55.5, ((MapView) main.findViewById(R.id.map)).getMapController().getMapCenter().getLat(), 1e-9);
        TextView address = (TextView) main.findViewById(R.id.fm_address_text);
        settle(host, () -> main.getString(R.string.label_district_not_support).equals(address.getText().toString()));
        assertEquals(View.GONE, main.findViewById(R.id.fm_call_taxi).getVisibility());
        // The search then starts blank.
        address.performClick();
        // With no address found, the search starts with an empty keyword instead of the label
        // text.
        assertEquals("", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("address_find_keyword"));
    }

    @Test
    public void favoritesAreListedAddedSavedChangedAndDeleted() throws Exception {
        Host host = Host.start();
        // The user starts with two favorites, in this order.
        ListView list = favorites(host, 101, 102);

        // Add through the search.
        list.getRootView().findViewById(R.id.ff_add_to_favorites).performClick();
        SearchAddressActivity search = host.launchNext(SearchAddressActivity.class);
        pick(host, search, "Пушкина");
        // The new favorite is appended as the third entry.
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 3, 5000));
        assertEquals("улица Пушкина, 2", ((ArrivalPoint) list.getAdapter().getItem(2)).getAddress());

        // Save as it is.
        FavoriteActionsActivity actions = openActions(host, list, 0);
        assertEquals("улица Баумана, 44", ((TextView) actions.findViewById(R.id.afa_address_field)).getText().toString());
        actions.findViewById(R.id.afa_save).performClick();
        // Saving unchanged must still end the actions screen.
        assertTrue(host.runUntil(actions::isFinishing, 5000));

        // Change the address of the second one through the search.
        actions = openActions(host, list, 1);
        actions.findViewById(R.id.afa_address_field).performClick();
        search = host.launchNext(SearchAddressActivity.class);
        pick(host, search, "вокзал");
        // The second entry keeps its place in the list and shows the address picked in the search.
        assertTrue(host.runUntil(() -> "Привокзальная площадь, 1".equals(
                ((ArrivalPoint) list.getAdapter().getItem(1)).getAddress()), 5000));

        // Delete the first one.
        actions = openActions(host, list, 0);
        actions.findViewById(R.id.afa_delete).performClick();
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 2, 5000));
        // After deleting the first entry, the former second moves up to position 0.
        assertEquals("Привокзальная площадь, 1", ((ArrivalPoint) list.getAdapter().getItem(0)).getAddress());
    }

    @Test
    public void addingAFavoriteTwiceShowsTheServersError() throws Exception {
        Host host = Host.start();
        // The user already has the address the 'Пушкина' search lists first, so adding it again
        // must be refused.
        ListView list = favorites(host, 103, 101);
        list.getRootView().findViewById(R.id.ff_add_to_favorites).performClick();
        SearchAddressActivity search = host.launchNext(SearchAddressActivity.class);
        pick(host, search, "Пушкина");
        String error = host.app().getString(R.string.already_in_favorites_list_error);
        // Every shown dialog is checked, not only the latest, and it must still be showing.
        assertTrue(host.runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.dialog_text) != null
                && error.equals(((TextView) d.findViewById(R.id.dialog_text)).getText().toString())), 5000));
    }

    /** Registers the user at the stand-in and stores what RegisterActivity stores; city 1 at lat, lon. */
    private static String login(double lat, double lon) throws Exception {
        // The code sent in auth is the one the backend recorded for this phone during reg.
        call("POST", "reg", "phone=" + PHONE + "&city_id=1");
        Map<?, ?> auth = (Map<?, ?>) call("POST", "auth", "phone=" + PHONE + "&city_id=1&code="
                + Host.backend().lastSmsCode(PHONE)).get("response");
        Storage storage = Storage.getInstance();
        // City 1 is stored with the given centre, which is where the map looks when no location is
        // known.
        storage.setCityId(1);
        storage.setCityLat(lat);
        storage.setCityLon(lon);
        storage.setToken((String) auth.get("token"));
        storage.setUserAuthorized(true);
        return storage.getToken();
    }

    private static Map<?, ?> call(String method, String path, String form) throws Exception {
        // The request goes to the Host's backend on this machine, under the /api/1/ prefix.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.backend().port() + "/api/1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        // The form body is sent as UTF-8; closing the stream finishes it before the answer is
        // read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Jackson reads the JSON answer into a Map; the callers read their payload under response.
        return new ObjectMapper().readValue(c.getInputStream(), Map.class);
    }

    /** Lets the map's debounce and the drivers' 3 s poll come due, then runs until done. */
    private static void settle(Host host, BooleanSupplier done) {
        // Each check first moves the main looper on by 500 ms, so timed work comes due; runUntil
        // gives up after 8000 ms.
        assertTrue(host.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        }, 8000));
    }

    private static List<GeoPoint> drivers(MapView map) {
        // Collects the points of every item on every overlay of the map.
        return map.getMapController().getOverlayManager().getOverlays().stream()
                .flatMap(o -> o.getOverlayItems().stream()).map(OverlayItem::getGeoPoint).collect(Collectors.toList());
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.am_content);
    }

    /** The favorites page of a user whose favorites are those addresses. */
    private ListView favorites(Host host, int... addressIds) throws Exception {
        // Logs in at the city centre, then seeds each address as a favorite in the given order.
        String token = login(55.7887, 49.1221);
        for (int id : addressIds) {
            call("POST", "favorite", "token=" + token + "&id=" + id);
        }
        Storage.getInstance().setStartupDialogsShown(true);
        MainActivity main = openMain();
        main.getNavigationDrawer().selectItemByPosition(ScreenTypes.list().indexOf(DrawerItem.FAVORITES));
        // The wait ends only once the list exists and holds exactly the seeded count, so later
        // positions refer to those favorites.
        assertTrue(host.runUntil(() -> main.findViewById(R.id.ff_fav_list) != null
                && ((ListView) main.findViewById(R.id.ff_fav_list)).getAdapter().getCount() == addressIds.length, 5000));
        return (ListView) main.findViewById(R.id.ff_fav_list);
    }

    private static FavoriteActionsActivity openActions(Host host, ListView list, int position) {
        // A tap on a row opens FavoriteActionsActivity for that favorite.
        list.performItemClick(null, position, position);
        return host.launchNext(FavoriteActionsActivity.class);
    }

    /** Types the keyword (if any) into the search and taps the first result. */
    private static void pick(Host host, SearchAddressActivity search, String keyword) {
        // With a null keyword the query field is left as the search opened with it.
        if (keyword != null) {
            ((TextView) search.findViewById(R.id.asa_query)).setText(keyword);
        }
        ListView results = (ListView) search.findViewById(R.id.asa_results);
        // The first result must be present and enabled before it is tapped.
        settle(host, () -> results.getAdapter().getCount() > 0 && ((ArrivalPoint) results.getAdapter().getItem(0)).isEnabled());
        results.performItemClick(null, 0, 0);
    }
}
