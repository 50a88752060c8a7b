/*
 * Robolectric tests that drive MainActivity through its navigation drawer and check the pages it
 * hosts. Each test starts a Host and opens MainActivity through open, which records the activity's
 * controller in opened so later steps can send it a new intent or walk its lifecycle. page reads
 * the fragment in the content container, and assertSame compares it with the fragment each
 * DrawerItem hands out through getFragment. The settings tests log in through the app's own
 * Apiutil by way of call, which waits on host.runUntil until the callback answers. Drawer
 * positions are always taken from ScreenTypes.list(), whose order the drawer rows must follow.
 */
package com.qualeren.zebrataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeren.zebrataxi.activities.ChooserListActivity;
import com.qualeren.zebrataxi.activities.MainActivity;
import com.qualeren.zebrataxi.activities.RegisterActivity;
import com.qualeren.zebrataxi.activities.TourActivity;
import com.qualeren.zebrataxi.general.App;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.DrawerItem;
import com.qualeren.zebrataxi.response.AuthResponse;
import com.qualeren.zebrataxi.response.CitiesResponse;
import com.qualeren.zebrataxi.response.RegResponse;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/** Issue 4: the main screen and its drawer (J5), invite friends (J16), settings (J17), about (J18). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainScreenTest {

    /**
     * Registers the user, looks up that number's SMS code, and is expected back as the phone shown
     * on the settings page.
     */
    private static final String PHONE = "+79001234567";

    /**
     * Controllers of every MainActivity a test opened, in opening order; index 0 is the first
     * screen, used for new intents and for pause, stop, restart and resume.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @After
    public void finish() {
        // Runs after every test, so each test's Host.start is paired with a finish.
        Host.finish();
    }

    @Test
    public void theDrawerListsTheScreensAndOpensEach() {
        Host host = Host.start();
        // An intent with no extras lands on the map page.
        MainActivity main = open(new Intent());
        assertSame(DrawerItem.MAP.getFragment(), page(main));
        // The first time the drawer shows itself, and after that it is learned.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.am_drawer_layout);
        ListView list = (ListView) main.findViewById(R.id.am_drawer_list);
        assertTrue(drawer.isDrawerOpen(list));

        // The drawer must have exactly one row per entry of ScreenTypes.list(), in the same order,
        // since row i is checked against entry i.
        assertEquals(ScreenTypes.list().size(), list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            DrawerItem item = ScreenTypes.list().get(i);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(main.getString(item.getTitle()), text(row, R.id.di_text));
            // getCreatedFromResId gives the resource id the row's drawable was inflated from,
            // which must equal the item's icon resource.
            assertEquals(item.getIcon(), shadowOf(((ImageView) row.findViewById(R.id.di_icon)).getDrawable()).getCreatedFromResId());
            list.performItemClick(row, i, i);
            // The click only queues the fragment change; idling the main looper commits it before
            // page() and the title are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(item.getFragment(), page(main));
            // The page must be the item's own fragment instance and be resumed, not just added.
            assertTrue(item.getFragment().isResumed());
            assertEquals(main.getString(item.getTitle()), main.getTitle().toString());
        }
    }

    @Test
    public void itOpensOnTheOrdersToCheckAndOnTheFavoritesToPick() {
        Host host = Host.start();
        // NEED_CHECK_PAGE set to true makes the screen start on the orders page instead of the
        // map.
        MainActivity main = open(new Intent().putExtra(MainActivity.NEED_CHECK_PAGE, true));
        assertSame(DrawerItem.ORDERS.getFragment(), page(main));
        // The splash brings the running main screen back (single top): the map again.
        opened.get(0).newIntent(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(DrawerItem.MAP.getFragment(), page(main));
        // An intent carrying this action opens a second screen straight on the favorites page.
        MainActivity favorites = open(new Intent("com.qualeren.zebrataxi.broadcast.actions.GET_FAVORITE"));
        assertSame(DrawerItem.FAVORITES.getFragment(), page(favorites));
        // Learned: the drawer no longer opens by itself.
        assertFalse(((DrawerLayout) favorites.findViewById(R.id.am_drawer_layout)).isDrawerOpen(favorites.findViewById(R.id.am_drawer_list)));
    }

    @Test
    public void inviteFriendsOpensTheSmsComposerAndTheShareLinks() {
        Host host = Host.start();
        // openPage leaves the invite page showing, so its fragment's view holds the buttons.
        MainActivity main = openPage(host, DrawerItem.INVITE_FRIENDS);
        View page = DrawerItem.INVITE_FRIENDS.getFragment().getView();
        page.findViewById(R.id.fif_contacts).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check reads only the
        // intent its own click started.
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(main.getString(R.string.sms_sharing_message), sms.getStringExtra("sms_body"));

        String app = main.getString(R.string.url_app), message = main.getString(R.string.message_share);
        // Each pair is a button id and the format string its share link is built from.
        int[][] rows = {{R.id.fif_twitter, R.string.url_twitter}, {R.id.fif_facebook, R.string.url_facebook},
                {R.id.fif_vkontakte, R.string.url_vkontakte}, {R.id.fif_odnoklassniki, R.string.url_odnoklassniki}};
        for (int[] row : rows) {
            page.findViewById(row[0]).performClick();
            Intent link = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            // The format string gets two arguments, the app link and the share message, in that
            // order.
            assertEquals(main.getString(row[1], app, message), link.getDataString());
        }
    }

    @Test
    public void settingsShowTheCityAndPhoneAndChangeThem() {
        Host host = Host.start();
        App app = (App) host.app();
        loadCities(host, app);
        Apiutil api = Apiutil.getInstance();
        // The type witness fixes T to RegResponse, because the result is discarded and nothing
        // else fixes T.
        MainScreenTest.<RegResponse>call(host, e -> api.regUser(app, PHONE, false, e));
        // Authorization uses the SMS code the backend recorded for this phone during the
        // registration just above.
        AuthResponse auth = call(host, e -> api.authUser(app, PHONE, host.backend().lastSmsCode(PHONE), e));
        // The phone, token and authorized flag are stored before the screen opens, so the settings
        // page reads a logged-in user.
        Storage.getInstance().setUserPhone(PHONE);
        Storage.getInstance().setToken(auth.getAuth().getUserToken());
        Storage.getInstance().setUserAuthorized(true);

        MainActivity main = openPage(host, DrawerItem.SETTINGS);
        View page = DrawerItem.SETTINGS.getFragment().getView();
        // Kazan is the first city of the list, which loadCities stored as the current one.
        assertEquals("Казань", text(page, R.id.fs_city));
        assertEquals(PHONE, text(page, R.id.fs_phone));
        // Самара goes to the server, then its tariffs load, and the chooser returns it.
        ChooserListActivity chooser = chooseSecondCity(host, main, page);
        // The chooser finishes only once the change has gone through, waiting at most 5000 ms.
        assertTrue(host.runUntil(chooser::isFinishing, 5000));
        assertEquals(4, app.getTariffs().get(0).getId());
        // The chooser covered the main screen; the page shows the stored city when it comes back.
        ActivityController<MainActivity> controller = opened.get(0);
        // The chooser's result is handed over by hand: the main screen is paused and stopped as if
        // covered, gets the result, then restarts and resumes, so the page reads the stored city
        // on its way back.
        controller.pause().stop();
        shadowOf(main).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        controller.restart().resume();
        // Id 2 is the second city of the list, the one chooseSecondCity tapped.
        assertEquals(2, Storage.getInstance().getCityId());
        assertEquals("Самара", text(page, R.id.fs_city));

        page.findViewById(R.id.fs_phone_section).performClick();
        // The phone row starts RegisterActivity, whose title must then read as a phone change and
        // not as a first registration.
        RegisterActivity register = host.launchNext(RegisterActivity.class);
        assertEquals(main.getString(R.string.label_change_phone), text(register.getWindow().getDecorView(), R.id.ar_title));
    }

    @Test
    public void aCityChangeTheServerRefusesPutsTheOldCityBack() {
        Host host = Host.start();
        loadCities(host, (App) host.app());
        // A session the server does not know.
        Storage.getInstance().setToken("stale");
        Storage.getInstance().setUserAuthorized(true);
        MainActivity main = openPage(host, DrawerItem.SETTINGS);
        chooseSecondCity(host, main, DrawerItem.SETTINGS.getFragment().getView());
        String error = main.getString(R.string.token_not_valid_error);
        // dialogText returns null while no error dialog is up, so the wait keeps polling until the
        // token error appears or 5000 ms pass.
        assertTrue(host.runUntil(() -> error.equals(dialogText()), 5000));
        // After the refusal the stored id and name are the first city's again, as loadCities set
        // them.
        assertEquals(1, Storage.getInstance().getCityId());
        assertEquals("Казань", Storage.getInstance().getCityName());
    }

    @Test
    public void aboutOpensTheTourAndTheFeedbackMail() {
        Host host = Host.start();
        MainActivity main = openPage(host, DrawerItem.ABOUT);
        View page = DrawerItem.ABOUT.getFragment().getView();
        page.findViewById(R.id.fa_action_tour).performClick();
        // The tour button must start TourActivity, which is then launched to try its home button.
        TourActivity tour = host.launchNext(TourActivity.class);
        // Leaving the tour brings back this main screen rather than a second one on top of it.
        shadowOf(tour).clickMenuItem(android.R.id.home);
        // Both flags must be set on the intent the home button starts; masking with back leaves
        // out any other flags it carries.
        int back = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(back, shadowOf(main).getNextStartedActivity().getFlags() & back);
        page.findViewById(R.id.fa_action_feedback).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent it offers in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.feedback_window_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private MainActivity open(Intent intent) {
        // setup takes the activity through create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(main);
        return main.get();
    }

    /** Opens the main screen and taps the item in its drawer. */
    private MainActivity openPage(Host host, DrawerItem item) {
        // Opens with no extras, so the map shows first.
        MainActivity main = open(new Intent());
        // With a city the map polls its drivers: their first answer comes in while the map shows.
        host.runUntil(() -> Storage.getInstance().getCityId() == -1 || !((App) host.app()).getAllDriversList().isEmpty(), 5000);
        ListView list = (ListView) main.findViewById(R.id.am_drawer_list);
        // Drawer positions equal the item's index in ScreenTypes.list().
        int position = ScreenTypes.list().indexOf(item);
        // A row view freshly built by the adapter is passed as the clicked view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling commits the fragment change the click queued.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.am_content);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no dialog was shown or the latest one has no dialog_text view, so a
     * waiting equals check stays false instead of throwing.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_text);
        return text == null ? null : text.getText().toString();
    }

    /** Taps the settings' city row and, in the chooser it opens, the second city. */
    private static ChooserListActivity chooseSecondCity(Host host, MainActivity main, View settings) {
        // The city row starts ChooserListActivity for a result; that intent is taken from the main
        // screen and launched by the host.
        settings.findViewById(R.id.fs_city_section).performClick();
        ChooserListActivity chooser = host.launch(ChooserListActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
        ((ListView) chooser.findViewById(R.id.acl_list)).performItemClick(null, 1, 1);
        return chooser;
    }

    /** The cities as the splash loads them, the first one stored. */
    private static void loadCities(Host host, App app) {
        // Fetches the cities through the app's own request, then stores the first as the current
        // city.
        CitiesResponse cities = call(host, e -> Apiutil.getInstance().getCities(app, e));
        app.setCitiesList(cities.getCities());
        Storage.getInstance().setCity(cities.getCities().get(0));
    }

    /** Runs one request of the app's Apiutil and returns its answer. */
    @SuppressWarnings("unchecked")
    private static <T> T call(Host host, Consumer<Apiutil.InContextExecutor<T>> request) {
        // A one-element array lets the anonymous callback store the answer; null means nothing has
        // arrived yet.
        Object[] answer = new Object[1];
        request.accept(new Apiutil.InContextExecutor<T>() {
            @Override
            public void onRequestSuccess(T result) {
                answer[0] = result;
            }

            @Override
            public void onRequestError(AppException exception) {
                // An error is stored too, so the wait ends at once and the check below fails with
                // the exception's text.
                answer[0] = exception;
            }
        });
        assertTrue(host.runUntil(() -> answer[0] != null, 5000));
        // String.valueOf gives the failure message, so a failing request shows its exception.
        assertFalse(String.valueOf(answer[0]), answer[0] instanceof AppException);
        // The cast is unchecked; after the check above the answer is the success result.
        return (T) answer[0];
    }
}
