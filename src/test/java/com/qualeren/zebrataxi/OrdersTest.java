package com.qualeren.zebrataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qualeren.zebrataxi.activities.DriverWaitingActivity;
import com.qualeren.zebrataxi.activities.MainActivity;
import com.qualeren.zebrataxi.activities.OrderActivity;
import com.qualeren.zebrataxi.activities.RateActivity;
import com.qualeren.zebrataxi.activities.SplashScreen;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.general.App;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.models.DrawerItem;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.services.OrderCheckerService;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/** J10-J13, J19-J21: a called taxi followed, rated or cancelled; the orders page; pushes; API errors. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class OrdersTest {

    private static final String PHONE = "+79005554433";

    private Host host;
    private App app;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** J10, J11, J12, J19: the dispatcher takes a called taxi from new to completed; then it is rated. */
    @Test
    public void aCalledTaxiIsFollowedToItsDriverCompletedAndRated() throws Exception {
        Host host = Host.start();
        App app = open(host);
        DriverWaitingActivity waiting = callTaxi(false);
        assertTrue(host.isRunning(OrderCheckerService.class));
        Order order = app.getCurrentOrdersList().get(0);
        int id = order.getOrderId();

        Host.backend().dispatch(id, "assigned");
        close(waiting);
        assertEquals("assigned", order.getStatus());
        assertEquals("Ринат", order.getDriver().getName());
        OrderActivity screen = launchNext(OrderActivity.class);
        assertTrue(host.runUntil(() -> driverOnMap(screen) != null, 5000));
        assertEquals(app.getString(R.string.status_assigned), text(screen, R.id.ao_status));
        assertEquals("улица Баумана, 44", text(screen, R.id.ao_from));
        assertEquals("Кремлёвская улица, 18", text(screen, R.id.ao_to));
        assertEquals(order.getCost(), text(screen, R.id.ao_cost));
        assertFalse(text(screen, R.id.ao_time).isEmpty());
        assertEquals("Ринат\nБелая Kia Rio А123ВС 116\n+79871110101", text(screen, R.id.ao_driver));
        assertEquals(55.7921, driverOnMap(screen).getLat(), 1e-9);

        Host.backend().dispatch(id, "waiting");
        // The driver has come to the departure.
        assertTrue(host.runUntil(() -> driverOnMap(screen) != null && driverOnMap(screen).getLat() == 55.7897, 5000));
        assertEquals(app.getString(R.string.status_waiting), text(screen, R.id.ao_status));
        Host.backend().dispatch(id, "execution");
        Host.backend().dispatch(id, "completed");
        close(screen);

        // J19: a second order, placed elsewhere, is followed after the first is rated.
        int second = order();
        List<Integer> changes = changes();
        RateActivity rate = launchNext(RateActivity.class);
        rate.findViewById(R.id.ara_send).performClick();
        assertTrue(host.runUntil(() -> app.getString(R.string.empty_rate_error).equals(dialogText()), 5000));
        ((RatingBar) rate.findViewById(R.id.ara_rating)).setRating(5);
        ((TextView) rate.findViewById(R.id.ara_comment)).setText("Спасибо");
        rate.findViewById(R.id.ara_send).performClick();
        close(rate);
        assertTrue(host.runUntil(() -> app.findOrderById(second) != null, 5000));
        assertEquals("rated", app.findOrderById(id).getStatus());
        Host.backend().dispatch(second, "assigned");
        assertTrue(host.runUntil(() -> "assigned".equals(app.findOrderById(second).getStatus()), 5000));
        // The user's own rating came as no status change.
        changes.add(second);
        assertEquals(changes, changes());
        // An order the app does not know yet changes; the tracking of the second goes on.
        Host.backend().dispatch(order(), "assigned");
        Host.backend().dispatch(second, "waiting");
        assertTrue(host.runUntil(() -> "waiting".equals(app.findOrderById(second).getStatus()), 5000));
    }

    /** J10: a preorder waits in the queue; cancel asks, cancels at the server and closes. */
    @Test
    public void theUserCancelsAWaitingPreorder() throws Exception {
        Host host = Host.start();
        App app = open(host);
        DriverWaitingActivity waiting = callTaxi(true);
        assertEquals(app.getString(R.string.label_you_in_queue_now), text(waiting, R.id.adw_loading_text));
        // The dispatcher puts it in the queue: the screen stays.
        Host.backend().dispatch(app.getCurrentOrdersList().get(0).getOrderId(), "reservation");
        assertTrue(host.runUntil(() -> sent().contains(Actions.ON_ORDER_STATUS_CHANGED), 5000));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(waiting.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        waiting.findViewById(R.id.adw_cancel_order).performClick();
        assertEquals(app.getString(R.string.label_really_cancel), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        close(waiting);
        int id = app.getCurrentOrdersList().get(0).getOrderId();
        assertEquals("canceled", Host.api("GET", "order", "order_id=" + id).getJSONObject("response").getString("status"));
        // The check the screen posted for 6 s after its start opens nothing once it has closed.
        assertTrue(host.runUntil(() -> "canceled".equals(app.findOrderById(id).getStatus()), 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * J10, J19, J13: the dispatcher's cancellation comes as its own broadcast and closes the waiting
     * screen with a toast; the orders page has none left, and the next comet message ends the tracking.
     */
    @Test
    public void theDispatchersCancellationClosesTheWaitingAndEndsTheTracking() throws Exception {
        Host host = Host.start();
        App app = open(host);
        DriverWaitingActivity waiting = callTaxi(false);
        int id = app.getCurrentOrdersList().get(0).getOrderId();
        Host.backend().dispatch(id, "canceled");
        close(waiting);
        assertEquals(app.getString(R.string.label_order_was_cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals("canceled", app.findOrderById(id).getStatus());
        assertTrue(sent().contains(Actions.ORDER_WAS_CANCELED));
        assertFalse(sent().contains(Actions.ON_ORDER_STATUS_CHANGED));

        ViewGroup page = (ViewGroup) ordersPage().findViewById(R.id.fco_root);
        assertTrue(host.runUntil(() -> page.getChildCount() > 1, 5000));
        assertEquals(app.getString(R.string.orders_not_found_error), ((TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(0)).getText().toString());
        assertTrue(host.isRunning(OrderCheckerService.class));
        // An order the user placed elsewhere changes; the tracking has no orders left.
        Host.backend().dispatch(order(), "assigned");
        assertTrue(host.runUntil(() -> !host.isRunning(OrderCheckerService.class), 5000));
        // The page comes back with that order listed and the empty label gone.
        screens.get(screens.size() - 1).pause().resume();
        ListView list = (ListView) page.findViewById(R.id.fco_orders_list);
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        assertEquals(1, page.getChildCount());
    }

    /** J10: an order the dispatcher completes while it waits closes the waiting with the toast and opens nothing. */
    @Test
    public void aWaitingOrderEndedByTheDispatcherOpensNoOrderScreen() throws Exception {
        Host host = Host.start();
        App app = open(host);
        DriverWaitingActivity waiting = callTaxi(false);
        Host.backend().dispatch(app.getCurrentOrdersList().get(0).getOrderId(), "completed");
        close(waiting);
        assertEquals(app.getString(R.string.label_order_was_cancelled), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J13: the orders with route and time, canceled and rated left out; a tap opens the status's screen. */
    @Test
    public void theOrdersPageListsTheCurrentOrders() throws Exception {
        Host host = Host.start();
        App app = open(host);
        logIn();
        order();
        Host.backend().dispatch(order(), "assigned");
        Host.backend().dispatch(order(), "completed");
        Host.api("POST", "order/cancel", "order_id=" + order());
        int rated = order();
        Host.backend().dispatch(rated, "completed");
        Host.api("POST", "rate", "order_id=" + rated + "&rating=4");

        ListView list = (ListView) ordersPage().findViewById(R.id.fco_orders_list);
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("улица Баумана, 44", ((TextView) row.findViewById(R.id.oli_from_text)).getText().toString());
        assertEquals("улица Пушкина, 2", ((TextView) row.findViewById(R.id.ap_dest_address)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.oli_time)).getText().toString().isEmpty());
        Class<?>[] opens = {DriverWaitingActivity.class, OrderActivity.class, RateActivity.class};
        for (int i = 0; i < 3; i++) {
            list.performItemClick(row, i, i);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(opens[i].getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("intent_extra_order_id", 0));
        }
    }

    /** J21, J13: a token the server no longer knows shows its text and logs out; the page then asks to log in. */
    @Test
    public void anInvalidTokenLogsTheUserOut() {
        Host host = Host.start();
        App app = open(host);
        Storage storage = Storage.getInstance();
        storage.setToken("stale");
        storage.setCometToken("stale");
        storage.setUserAuthorized(true);
        MainActivity main = ordersPage();
        assertTrue(host.runUntil(() -> app.getString(R.string.token_not_valid_error).equals(dialogText()), 5000));
        assertFalse(storage.isUserAuthorized());
        assertEquals("", storage.getToken());
        assertEquals("", storage.getCometToken());

        main.getNavigationDrawer().selectItemByPosition(ScreenTypes.list().indexOf(DrawerItem.MAP));
        main.getNavigationDrawer().selectItemByPosition(ScreenTypes.list().indexOf(DrawerItem.ORDERS));
        assertTrue(host.runUntil(() -> app.getString(R.string.label_you_are_not_auth).equals(dialogText()), 5000));
    }

    /** J20: a GCM message shows a notification only when pushes are allowed; its tap opens the splash on the orders. */
    @Test
    public void aPushMessageShowsANotificationWhenAllowed() {
        Host host = Host.start();
        App app = open(host);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Storage.getInstance().setPushAllowed(false);
        push("Водитель назначен");
        // Handled once GcmIntentService releases the receiver's wake lock.
        assertTrue(host.runUntil(() -> ShadowPowerManager.getLatestWakeLock() != null
                && !ShadowPowerManager.getLatestWakeLock().isHeld(), 5000));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        Storage.getInstance().setPushAllowed(true);
        push("Водитель ожидает");
        assertTrue(host.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 5000));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Водитель ожидает", shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(MainActivity.NEED_CHECK_PAGE, false));
    }

    private App open(Host host) {
        this.host = host;
        return app = (App) host.app();
    }

    @After
    public void finish() {
        Host.finish();
    }

    private void push(String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.qualeren.zebrataxi");
        app.sendBroadcast(intent.putExtra("message", message));
    }

    /** Logs in at the stand-in (reg, the SMS code, auth) and stores what RegisterActivity stores. */
    private static void logIn() throws Exception {
        Storage storage = Storage.getInstance();
        storage.setCityId(1);
        String phone = "city_id=1&phone=" + URLEncoder.encode(PHONE, "UTF-8");
        Host.api("POST", "reg", phone);
        JSONObject auth = Host.api("POST", "auth", phone + "&code=" + Host.backend().lastSmsCode(PHONE)).getJSONObject("response");
        storage.setToken(auth.getString("token"));
        storage.setCometToken(auth.getString("comet"));
        storage.setCometCursor(auth.getString("comet_cursor"));
        storage.setUserAuthorized(true);
    }

    /** An order from Baumana 44 to Pushkina 2 placed at the stand-in, not through the app; its id. */
    private static int order() throws Exception {
        String order = URLEncoder.encode("{\"points\":[101,103],\"tariff_id\":1}", "UTF-8");
        return Host.api("POST", "order", "order=" + order).getJSONObject("response").getInt("id");
    }

    /** Logs in, puts two addresses into the main order and taps Call on the call page; the waiting screen opens. */
    private DriverWaitingActivity callTaxi(boolean preorder) throws Exception {
        logIn();
        Order order = Storage.getInstance().getMainOrder();
        order.setDeparturePoint(point(101, "улица Баумана", "44"));
        order.getPoints().set(0, point(102, "Кремлёвская улица", "18"));
        order.setPreorder(preorder);
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // The map page shows first; the user opens the call page once its drivers are drawn.
        assertTrue(host.runUntil(() -> !app.getAllDriversList().isEmpty(), 5000));
        main.getNavigationDrawer().selectItemByPosition(ScreenTypes.list().indexOf(DrawerItem.CALL_TAXI));
        assertTrue(host.runUntil(() -> main.findViewById(R.id.fct_action_call) != null, 2000));
        main.findViewById(R.id.fct_action_call).performClick();
        assertTrue(host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        return launchNext(DriverWaitingActivity.class);
    }

    private static ArrivalPoint point(int id, String street, String house) {
        ArrivalPoint point = new ArrivalPoint();
        point.setId(id);
        point.setStreet(street);
        point.setHouse(house);
        point.setName("");
        point.setRegion("Вахитовский");
        return point;
    }

    private MainActivity ordersPage() {
        return launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra(MainActivity.NEED_CHECK_PAGE, true));
    }

    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private <T extends Activity> T launchNext(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** Runs until the screen finishes, then ends it as the OS does. */
    private void close(Activity screen) {
        assertTrue(host.runUntil(screen::isFinishing, 5000));
        screens.removeIf(controller -> controller.get() == screen && controller.pause().stop().destroy() != null);
    }

    /** The actions of the broadcasts sent so far. */
    private List<String> sent() {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    /** The order ids of the status changes broadcast so far. */
    private List<Integer> changes() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> Actions.ON_ORDER_STATUS_CHANGED.equals(i.getAction()))
                .map(i -> i.getIntExtra("intent_extra_order_id", 0)).collect(Collectors.toList());
    }

    private static GeoPoint driverOnMap(OrderActivity screen) {
        MapView map = (MapView) screen.findViewById(R.id.map);
        return map.getMapController().getOverlayManager().getOverlays().get(0).getOverlayItems().stream()
                .findFirst().map(item -> item.getGeoPoint()).orElse(null);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View text = dialog == null ? null : dialog.findViewById(R.id.dialog_text);
        return text instanceof TextView ? ((TextView) text).getText().toString() : null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
