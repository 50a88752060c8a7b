/*
 * Drives the call page of MainActivity end to end under Robolectric, against the backend that Host
 * runs. A route point is filled by launching the point chooser by hand, then the search screen or
 * a favorites list, and feeding each result back. The cost field is polled until the backend's
 * price shows. The tariff, date and time dialogs are worked through their shadows. The field main
 * holds the MainActivity controller that callPage creates, so callPage must run before choose or
 * the tariff step. The helpers login and await run Apiutil requests to completion.
 */
package com.qualeren.zebrataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeren.zebrataxi.activities.ChooserListActivity;
import com.qualeren.zebrataxi.activities.DriverWaitingActivity;
import com.qualeren.zebrataxi.activities.MainActivity;
import com.qualeren.zebrataxi.activities.PointChooseActivity;
import com.qualeren.zebrataxi.activities.RegisterActivity;
import com.qualeren.zebrataxi.activities.SearchAddressActivity;
import com.qualeren.zebrataxi.general.App;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.models.DrawerItem;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.request.GetOrderCostRequest;
import com.qualeren.zebrataxi.response.AuthResponse;
import com.qualeren.zebrataxi.response.TariffsResponse;
import com.qualeren.zebrataxi.ui.ExDatePickerDialog;
import com.qualeren.zebrataxi.ui.ExTimePickerDialog;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J6 call a taxi, J7 choose a point, J8 address search: from the call page of MainActivity (city 1 of the stand-in). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CallTaxiTest {

    /**
     * Set by callPage; choose and the tariff step stop and restart this MainActivity around each
     * child screen.
     */
    private ActivityController<MainActivity> main;

    @After
    public void finish() {
        Host.finish();
    }


    /**
     * Walks a whole order: two points, an empty stop that blanks the cost and disables the call
     * button, a third point, a tariff change, a preorder for tomorrow at 10:30 and back to now,
     * then the send.
     */
    @Test
    public void aRouteByTariffAndTimeGetsTheCostAndIsSent() {
        Host host = Host.start();
        App app = login(host, 107);
        ListView page = callPage(host);
        // Row 0 is the departure and row 1 the first destination; each choose returns with
        // MainActivity resumed.
        choose(host, page.getChildAt(0), "Баум");
        choose(host, page.getChildAt(1), "Победы");
        // The stand-in's price of 101 -> 106 (7.8 km) by Эконом.
        cost(host, page, "208");
        // A stop with no address makes the route incomplete, so the cost field shows the prompt to
        // fill in all data instead of a price.
        page.findViewById(R.id.fct_add_stop_point).performClick();
        idle();
        assertEquals(app.getString(R.string.label_set_all_data), text(page, R.id.fct_cost));
        assertFalse(page.findViewById(R.id.fct_action_call).isEnabled());
        // Deleting the empty stop leaves every point chosen: the cost shows again.
        page.getChildAt(2).findViewById(R.id.apc_delete).performClick();
        // The same 208 as before the stop was added, so the deleted empty stop left nothing in the
        // route.
        cost(host, page, "208");
        assertTrue(page.findViewById(R.id.fct_action_call).isEnabled());
        page.findViewById(R.id.fct_add_stop_point).performClick();
        idle();
        // null picks the first favorite, and login added favorite 107, which gives the route 101
        // -> 106 -> 107.
        choose(host, page.getChildAt(2), null);
        // The stand-in's price of 101 -> 106 -> 107 (25.6 km): Эконом 457, Комфорт 635, its preorder 70 more.
        cost(host, page, "457");

        page.findViewById(R.id.fct_tariff_section).performClick();
        // MainActivity is stopped by hand, as a device would stop it under the tariff screen; the
        // chooser is then built from the intent it asked a result for.
        main.pause().stop();
        ShadowActivity.IntentForResult tariffs = shadowOf(main.get()).getNextStartedActivityForResult();
        Activity chooser = host.launch(ChooserListActivity.class, tariffs.intent);
        ListView list = (ListView) chooser.findViewById(R.id.acl_list);
        idle();
        // Picks row 1 of the tariff list; its result reaches MainActivity before restart, as
        // onActivityResult comes before onResume on a device.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(main.get()).receiveResult(tariffs.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        main.restart().resume();
        cost(host, page, "635");
        assertEquals("Комфорт", text(page, R.id.fct_tariff));

        // Tomorrow, so the date dialog keeps the day; a day in the past would be moved back to
        // today.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        // Item 1 of the time chooser opens the date dialog; item 0, used below, sets the time back
        // to now.
        timeChooser(page).clickOnItem(1);
        ExDatePickerDialog date = (ExDatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        // Lets the date dialog's 500 ms check run before OK is pressed.
        idle(500);
        click(date);
        // Confirming the date opens the time dialog straight away.
        ExTimePickerDialog time = (ExTimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        click(time);
        // 705 is the Комфорт price of 635 plus the 70 for a preorder.
        cost(host, page, "705");
        // The time field shows the short weekday, day and month in the default locale, followed by
        // the chosen time.
        assertEquals(new SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(at.getTime()) + " 10:30", text(page, R.id.fct_time));
        timeChooser(page).clickOnItem(0);
        assertEquals("Сейчас", text(page, R.id.fct_time));
        // Going back to now drops the preorder charge, so 705 becomes 635 again.
        cost(host, page, "635");

        page.findViewById(R.id.fct_action_call).performClick();
        // Sending goes through a request, so the test waits until the new order appears in the
        // app's list of current orders.
        assertTrue(host.runUntil(() -> !app.getCurrentOrdersList().isEmpty(), 5000));
        Order sent = app.getCurrentOrdersList().get(0);
        // The point ids go out in route order.
        assertEquals(Arrays.asList(101, 106, 107), sent.getPointsForNet());
        // Tariff 2 is the Комфорт row picked at position 1.
        assertEquals(2, sent.getTariffId());
        // The app itself starts DriverWaitingActivity for the order it sent, taken from the
        // application's started activities.
        Intent waiting = shadowOf(app).getNextStartedActivity();
        assertEquals(DriverWaitingActivity.class.getName(), waiting.getComponent().getClassName());
        assertEquals(sent.getOrderId(), waiting.getIntExtra("intent_extra_order_id", -1));
    }

    @Test
    public void callingWithoutLoginOpensTheRegistrationToSendTheOrder() {
        Host host = Host.start();
        ListView page = callPage(host);
        choose(host, page.getChildAt(0), "Баум");
        choose(host, page.getChildAt(1), "вокзал");
        page.findViewById(R.id.fct_action_call).performClick();
        Intent register = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("intent_extra_send_order_action", false));
    }

    /**
     * Rows after the departure match getPoints one to one, so row 2 is point index 1.
     */
    @Test
    public void deletingAMiddleStopRenumbersTheRest() {
        Host host = Host.start();
        ListView page = callPage(host);
        page.findViewById(R.id.fct_add_stop_point).performClick();
        page.findViewById(R.id.fct_add_stop_point).performClick();
        idle();
        // Copied into an array before the delete, so the old elements can still be compared once
        // the list has changed.
        Object[] stops = Storage.getInstance().getMainOrder().getPoints().toArray();
        assertEquals("3", text(page.getChildAt(3), R.id.apc_count));
        page.getChildAt(2).findViewById(R.id.apc_delete).performClick();
        idle();
        // Deleting row 2 leaves indexes 0 and 2, and the numbering closes the gap from 1.
        assertEquals(Arrays.asList(stops[0], stops[2]), Storage.getInstance().getMainOrder().getPoints());
        assertEquals("1", text(page.getChildAt(1), R.id.apc_count));
        assertEquals("2", text(page.getChildAt(2), R.id.apc_count));
        page.getChildAt(1).findViewById(R.id.apc_delete).performClick();
        idle();
        // With only one point left, row 1 uses a layout that has no number.
        assertNull(page.getChildAt(1).findViewById(R.id.apc_count));
    }

    @Test
    public void theChooserSetsThePointItWasOpenedFor() {
        Host host = Host.start();
        login(host, 102);
        ListView page = callPage(host);
        page.findViewById(R.id.fct_add_stop_point).performClick();
        idle();
        // The departure is set first, from favorite 102.
        choose(host, page.getChildAt(0), null);
        PointChooseActivity chooser = choose(host, page.getChildAt(2), "Победы");
        // The extras name the row: chooser type 1 and point id 1, the index of that stop in
        // getPoints.
        assertEquals(1, chooser.getIntent().getIntExtra("point_chooser_type", -1));
        assertEquals(1, chooser.getIntent().getIntExtra("intent_extra_to_point_id", -1));
        assertEquals("Кремлёвская улица, 18", text(page, R.id.fct_dept_address));
        // The first destination, never chosen in this test, still holds region "-1".
        assertEquals("-1", Storage.getInstance().getMainOrder().getPoints().get(0).getRegion());
        assertEquals("проспект Победы, 141", text(page.getChildAt(2), R.id.ap_dest_address));
    }

    @Test
    public void searchFindsTheCitysAddressesAndAnEmptyFieldShowsFavoritesOrThePlaceholder() {
        Host host = Host.start();
        Storage.getInstance().setCityId(1);
        Activity search = host.launch(SearchAddressActivity.class, new Intent(host.app(), SearchAddressActivity.class));
        ListView results = (ListView) search.findViewById(R.id.asa_results);
        View placeholder = search.findViewById(R.id.asa_dummy);
        View district = search.findViewById(R.id.asa_district_not_supported_text);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        type(search, "улица");
        // Results come over the network after the typing delay, so runUntil polls for them.
        assertTrue(host.runUntil(() -> results.getCount() == 4, 5000));
        assertEquals("Кремлёвская улица, 18", address(results, 1));
        // A street of another city.
        type(search, "Ленинградская");
        assertTrue(host.runUntil(() -> district.getVisibility() == View.VISIBLE, 5000));
        type(search, "");
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(View.GONE, district.getVisibility());
        // Opened from the map with its address, the search shows that address's results.
        Activity preset = host.launch(SearchAddressActivity.class, new Intent(host.app(), SearchAddressActivity.class)
                .putExtra("address_find_keyword", "улица"));
        // Lets the search started from the intent's keyword get going before its results are
        // polled.
        idle(200);
        assertTrue(host.runUntil(() -> ((ListView) preset.findViewById(R.id.asa_results)).getCount() == 4, 5000));
        assertEquals(View.GONE, preset.findViewById(R.id.asa_dummy).getVisibility());

        // Favorites 104 and 102 give three rows: the header and two addresses.
        login(host, 104, 102);
        ListView favorites = (ListView) host.launch(SearchAddressActivity.class, new Intent(host.app(), SearchAddressActivity.class))
                .findViewById(R.id.asa_results);
        assertTrue(host.runUntil(() -> favorites.getCount() == 3, 5000));
        assertEquals(host.app().getString(R.string.label_favorites), address(favorites, 0));
        // The header row is disabled, so it cannot be picked as an address.
        assertFalse(favorites.getAdapter().isEnabled(0));
        assertEquals("Привокзальная площадь, 1", address(favorites, 1));
    }

    @Test
    public void aPastDateOrAPastTimeOfTodayGoesBackToNow() {
        Host host = Host.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar now = Calendar.getInstance(), yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ExDatePickerDialog date = new ExDatePickerDialog(activity, null, 2030, 0, 1);
        date.show();
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // 1000 ms is longer than the dialog's 500 ms delay, so the check has run.
        idle(1000);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), date.getDatePicker().getDayOfMonth());
        assertEquals(now.get(Calendar.MONTH), date.getDatePicker().getMonth());
        assertTrue(date.isChosenDateCurrent());

        int[] set = new int[2];
        for (boolean today : new boolean[] {false, true}) {
            // The listener stores the time confirmed by OK; for a later day 00:00 stays as it is,
            // and for today it becomes the hour and minute the dialog captured when it was built.
            ExTimePickerDialog time = new ExTimePickerDialog(activity, (view, h, m) -> { set[0] = h; set[1] = m; }, 12, 0, true);
            time.setIsDayCurrent(today);
            time.show();
            time.updateTime(0, 0);
            idle(500);
            click(time);
            // Compared as minutes of the day with a tolerance of 1, because the test's now and the
            // dialog's calendar are read a moment apart; for example, 14:05 is 845.
            assertEquals(today ? now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) : 0, set[0] * 60 + set[1], 1);
        }
    }

    @Test
    public void theCostRequestSendsThePreorderTimeOfAPreorderOnly() {
        Host host = Host.start();
        Storage.getInstance().setCityId(1);
        long at = new GregorianCalendar(2030, Calendar.MARCH, 5, 9, 7, 3).getTimeInMillis();
        assertTrue(new GetOrderCostRequest(2, at).getRequestUrl().endsWith("cost?city_id=1&tariff_id=2&points={json}"));
        Storage.getInstance().getMainOrder().setPreorder(true);
        assertTrue(new GetOrderCostRequest(2, at).getRequestUrl()
                .endsWith("cost?city_id=1&tariff_id=2&preorder_time=2030-03-05 09:07:03&points={json}"));
    }

    /** The call page of MainActivity in city 1 with its tariffs loaded from the stand-in. */
    private ListView callPage(Host host) {
        App app = (App) host.app();
        Storage.getInstance().setCityId(1);
        // Marks the startup dialogs as shown, so none covers MainActivity when it opens.
        Storage.getInstance().setStartupDialogsShown(true);
        // Tariffs are fetched and given to the app before initOrder builds the main order, so the
        // page opens with both.
        app.setTariffs(((TariffsResponse) await(host, e -> Apiutil.getInstance().getTariffs(app, e))).getTariffs());
        app.initOrder();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The drawer position is looked up in the screen list, so the test follows any reordering
        // of the drawer items.
        main.get().getNavigationDrawer().selectItemByPosition(ScreenTypes.list().indexOf(DrawerItem.CALL_TAXI));
        idle();
        return (ListView) main.get().findViewById(R.id.fct_action_list);
    }

    /** Taps the route row; its chooser picks the keyword's first address, or with null the first favorite. */
    private PointChooseActivity choose(Host host, View row, String keyword) {
        row.performClick();
        // The row's click has started PointChooseActivity; MainActivity is stopped first, then
        // launchNext builds the chooser from that started intent.
        main.pause().stop();
        PointChooseActivity chooser = host.launchNext(PointChooseActivity.class);
        chooser.findViewById(keyword == null ? R.id.apch_favorites : R.id.apch_search).performClick();
        ShadowActivity.IntentForResult next = shadowOf(chooser).getNextStartedActivityForResult();
        // Favorites are picked from a second MainActivity built with the chooser's intent;
        // searches use SearchAddressActivity.
        Class<? extends Activity> screen = keyword == null ? MainActivity.class : SearchAddressActivity.class;
        ActivityController<? extends Activity> picker = Robolectric.buildActivity(screen, next.intent).setup();
        ListView list = (ListView) picker.get().findViewById(keyword == null ? R.id.ff_fav_list : R.id.asa_results);
        if (keyword != null) {
            type(picker.get(), keyword);
        }
        // Waits for rows and, when searching, for the first row to contain the keyword, so a list
        // left over from an earlier query is not clicked.
        assertTrue(host.runUntil(() -> list.getChildCount() > 0
                && (keyword == null || address(list, 0).contains(keyword)), 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The picker's result goes to the chooser, and the picker is destroyed so it does not stay
        // among Host's open screens.
        shadowOf(chooser).receiveResult(next.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
        main.restart().resume();
        idle();
        return chooser;
    }

    /**
     * Runs only the tasks already due on the main looper; delayed tasks stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper as that much time passes. */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sets the query, then advances 200 ms so that tasks scheduled by the text change can run.
     */
    private static void type(Activity search, String text) {
        ((TextView) search.findViewById(R.id.asa_query)).setText(text);
        idle(200);
    }

    /**
     * Clicks the time row and returns the shadow of the list dialog it opens, whose items are
     * clicked by index.
     */
    private static ShadowAlertDialog timeChooser(ListView page) {
        page.findViewById(R.id.fct_time_section).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Presses OK, then idles so the work the listener posts to the main looper is done.
     */
    private static void click(android.app.AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Polls for up to 5 s, because the cost comes back from a request.
     */
    private static void cost(Host host, ListView page, String cost) {
        assertTrue(host.runUntil(() -> text(page, R.id.fct_cost).equals(cost), 5000));
    }

    private static String address(ListView list, int position) {
        return ((ArrivalPoint) list.getItemAtPosition(position)).getAddress();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A logged-in user of city 1 (the requests RegisterActivity makes, and what it stores) with these favorites. */
    private static App login(Host host, int... favorites) {
        App app = (App) host.app();
        String phone = "+79870000000";
        Storage.getInstance().setCityId(1);
        await(host, e -> Apiutil.getInstance().regUser(app, phone, false, e));
        // lastSmsCode returns the code issued by the registration just above, so these two
        // requests must run in this order.
        AuthResponse auth = (AuthResponse) await(host, e -> Apiutil.getInstance().authUser(app, phone, Host.backend().lastSmsCode(phone), e));
        Storage.getInstance().setToken(auth.getAuth().getUserToken());
        Storage.getInstance().setUserAuthorized(true);
        for (int id : favorites) {
            ArrivalPoint point = new ArrivalPoint();
            point.setId(id);
            await(host, e -> Apiutil.getInstance().setFavorite(app, point, e));
        }
        return app;
    }

    /** Runs one request of the app's Apiutil and returns its result. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object await(Host host, Consumer<Apiutil.InContextExecutor> request) {
        // Either the result or the error lands in the box, so an error comes back as an
        // AppException rather than failing here; a success with a null result would time out and
        // fail the assert.
        Object[] box = new Object[1];
        request.accept(new Apiutil.InContextExecutor() {
            public void onRequestSuccess(Object result) { box[0] = result; }
            public void onRequestError(AppException e) { box[0] = e; }
        });
        assertTrue(host.runUntil(() -> box[0] != null, 5000));
        return box[0];
    }
}
