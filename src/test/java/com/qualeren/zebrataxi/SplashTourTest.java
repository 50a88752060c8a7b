/*
 * Runs the app's start-up screens under Robolectric against the local backend from Host.backend().
 * One test takes a first start through the city chooser to the tour and checks the tariffs and
 * push token. Another logs in directly over HTTP and checks that the splash goes to the main
 * screen, sends the stored push token and loads a placed order. A third keeps the backend down to
 * check the retry dialog, and the last pages through the tour. The helpers login, order and api
 * post form data straight to the backend's /api/1/ endpoints, bypassing the screens, and texts
 * walks the view tree to gather the visible text.
 */
package com.qualeren.zebrataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeren.zebrataxi.activities.ChooserListActivity;
import com.qualeren.zebrataxi.activities.MainActivity;
import com.qualeren.zebrataxi.activities.SplashScreen;
import com.qualeren.zebrataxi.activities.TourActivity;
import com.qualeren.zebrataxi.general.App;
import com.qualeren.zebrataxi.general.Storage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J2 the splash: cities, tariffs, first screen; J3 push registration; J4 the tour. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SplashTourTest {

    @After
    public void finish() {
        Host.finish();
    }

    /**
     * The phone number login() registers; pushToken(PHONE) later reads back what the app sent for
     * it.
     */
    private static final String PHONE = "+79991112233";

    @Test
    public void aFirstStartChoosesTheCityLoadsItsTariffsAndOpensTheTour() {
        Host host = Host.start();
        App app = (App) host.app();
        SplashScreen splash = host.launch(SplashScreen.class, new Intent(app, SplashScreen.class));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // A one-slot array holds the intent, because a lambda cannot assign a local variable; the
        // poll stops at the first activity started for a result.
        assertTrue(host.runUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivityForResult()) != null, 5000));
        // The splash asks for the city with request code 11.
        assertEquals(11, started[0].requestCode);
        ChooserListActivity chooser = host.launch(ChooserListActivity.class, started[0].intent);
        assertEquals(chooser.getString(R.string.label_choose_city), chooser.getTitle().toString());
        assertTrue(texts(chooser).containsAll(Arrays.asList("Казань", "Самара", "Зеленодольск")));
        // Clicks the second row, which the check below shows is Самара.
        shadowOf((ListView) chooser.findViewById(R.id.acl_list)).performItemClick(1);
        assertTrue(chooser.isFinishing());
        // The chooser's result is handed back to the splash by hand, with the chooser's own result
        // code and intent.
        shadowOf(splash).receiveResult(started[0].intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Самара", Storage.getInstance().getCityName());
        assertTrue(host.runUntil(splash::isFinishing, 5000));
        assertEquals(TourActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The first tariff loaded for Самара has id 4, while the city with id 1 gives id 1 below,
        // so the tariffs follow the chosen city.
        assertEquals(4, app.getTariffs().get(0).getId());
        // J3: the GCM registration id is stored.
        assertTrue(host.runUntil(() -> !Storage.getInstance().getPushToken().isEmpty(), 5000));
    }

    @Test
    public void anAuthorizedUserWithAStoredCityGoesStraightToMainAndSendsThePushToken() throws Exception {
        Host host = Host.start();
        App app = (App) host.app();
        String token = login();
        Storage storage = Storage.getInstance();
        storage.setUserLearnedTour(true);
        // The token is stored before the splash opens, so the app has a token to send without
        // registering first.
        storage.setPushToken("gcm-stored");
        // With no orders yet, the splash goes on to the main screen too.
        SplashScreen first = host.launch(SplashScreen.class, new Intent(app, SplashScreen.class));
        assertTrue(host.runUntil(first::isFinishing, 5000));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getCurrentOrdersList().isEmpty());
        // J3: the stored token goes to update/push, then the flag clears.
        assertTrue(host.runUntil(() -> !storage.isPushTokenNeedToReg(), 5000));
        assertEquals("gcm-stored", Host.backend().pushToken(PHONE));

        int orderId = order(token);
        SplashScreen splash = host.launch(SplashScreen.class,
                new Intent(app, SplashScreen.class).putExtra(MainActivity.NEED_CHECK_PAGE, true));
        assertTrue(host.runUntil(splash::isFinishing, 5000));
        Intent main = shadowOf(app).getNextStartedActivity();
        // Exactly one activity is started: the main screen, with no page opened on top of it.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The NEED_CHECK_PAGE flag given to the splash is passed on to the main screen.
        assertTrue(main.getBooleanExtra(MainActivity.NEED_CHECK_PAGE, false));
        assertEquals(1, app.getTariffs().get(0).getId());
        assertEquals(orderId, app.getCurrentOrdersList().get(0).getOrderId());
    }

    @Test
    public void theStandInDownGivesTheRetryDialogYesRetriesNoCloses() {
        Host host = Host.start();
        Host.backend().down(true);
        try {
            SplashScreen splash = host.launch(SplashScreen.class, new Intent(host.app(), SplashScreen.class));
            // A null previous dialog accepts any dialog shown.
            Dialog first = retryDialog(host, null);
            first.findViewById(R.id.yes).performClick();
            // The second dialog must be a different object from the first, which shows that "yes"
            // made a new attempt.
            Dialog second = retryDialog(host, first);
            assertFalse(splash.isFinishing());
            second.findViewById(R.id.no).performClick();
            assertTrue(splash.isFinishing());
            // Answering "no" closes the splash without starting any other screen.
            assertNull(shadowOf(host.app()).getNextStartedActivity());
        } finally {
            // Runs even when an assertion fails, so the backend is up again for the tests after
            // this one.
            Host.backend().down(false);
        }
    }

    @Test
    public void theTourShowsItsPagesThenReadyLeavesToMainAndCountsAsLearned() {
        Host host = Host.start();
        App app = (App) host.app();
        TourActivity tour = host.launch(TourActivity.class, new Intent(app, TourActivity.class));
        String close = tour.getString(R.string.action_close);
        assertTrue(texts(tour).contains(close));
        // The tour counts as learned as soon as it opens, before "ready" is tapped.
        assertTrue(Storage.getInstance().isUserLearnedTour());
        TextView title = (TextView) tour.findViewById(R.id.at_slide_title);
        View ready = tour.findViewById(R.id.at_ready_btn);
        int[] titles = {R.string.text_chhose_tariff, R.string.text_geolocation, R.string.text_favorites, R.string.text_tell_about_app};
        for (int page = 0; page < titles.length; page++) {
            if (page > 0) {
                tour.findViewById(R.id.at_next).performClick();
            }
            assertEquals(tour.getString(titles[page]), title.getText().toString());
            // "Ready" is shown only on the fourth and last page.
            assertEquals(page == 3, ready.isShown());
        }
        ready.performClick();
        assertTrue(tour.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Seen again later: the up arrow instead of the close item, and it leaves to the main screen too.
        TourActivity again = host.launch(TourActivity.class, new Intent(app, TourActivity.class));
        assertFalse(texts(again).contains(close));
        // On a later visit the action bar shows the up arrow and the close item is gone.
        assertTrue((again.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static Dialog retryDialog(Host host, Dialog before) {
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
        assertTrue(text, text.startsWith("Возникла ошибка: ") && text.endsWith(" Повторить?"));
        return dialog;
    }

    /** The texts the screen shows. */
    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // The list is walked breadth-first while it grows: each view's children are appended, so
        // the loop reaches every view under the decor view.
        List<View> views = new ArrayList<>(Arrays.asList(activity.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // Only views that are actually shown count, so hidden text views stay out.
            if (view instanceof TextView && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        return texts;
    }

    /** Logs in at the stand-in in Казань and stores what RegisterActivity stores; the token. */
    private static String login() throws Exception {
        api("reg", "phone=" + URLEncoder.encode(PHONE, "UTF-8") + "&city_id=1");
        // The auth reply's "response" map carries the token; the code comes from the backend for
        // the number just registered.
        String token = (String) ((Map<?, ?>) api("auth", "phone=" + URLEncoder.encode(PHONE, "UTF-8")
                + "&city_id=1&code=" + Host.backend().lastSmsCode(PHONE))).get("token");
        Storage storage = Storage.getInstance();
        // These three storage writes mirror what the login screen stores, so later screens act as
        // for a logged-in user in city 1.
        storage.setCityId(1);
        storage.setToken(token);
        storage.setUserAuthorized(true);
        return token;
    }

    /** An order placed at the stand-in; its id. */
    private static int order(String token) throws Exception {
        // The order JSON is URL-encoded into one form field next to the token.
        Map<?, ?> order = (Map<?, ?>) api("order", "token=" + token + "&order="
                + URLEncoder.encode("{\"points\":[101,102],\"tariff_id\":1}", "UTF-8"));
        // Jackson maps a small JSON integer to Integer, so the cast holds for the id.
        return (Integer) order.get("id");
    }

    private static Object api(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.backend().port() + "/api/1/" + path).openConnection();
        // Writing a body makes HttpURLConnection send a POST instead of its default GET.
        c.setDoOutput(true);
        // The output stream is closed before the reply is read, which ends the request body.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Only the "response" field of the JSON reply is returned; the caller casts it to the
        // shape it expects.
        return new ObjectMapper().readValue(c.getInputStream(), Map.class).get("response");
    }
}
