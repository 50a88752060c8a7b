/*
 * Robolectric tests of the app's start, with lazy application loading so that Host.start can bind
 * the RoboSpice service before the App is created. One test checks the singletons, typefaces and
 * default main order that the start sets up, and that an unauthorized start leaves order tracking
 * off. The other writes the login flag, runs onCreate on a second App over the same base context,
 * and expects OrderCheckerService to be started. Host.finish ends each test.
 */
package com.qualeren.zebrataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.qualeren.zebrataxi.activities.SplashScreen;
import com.qualeren.zebrataxi.general.App;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.services.OrderCheckerService;
import com.qualeren.zebrataxi.utils.Apiutil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/** J1: the App from the manifest starts, and the launcher screen opens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {

    @After
    public void finish() {
        // Runs after every test, passed or failed, so that no screen or service of this test is
        // still open when the next one starts.
        Host.finish();
    }

    @Test
    public void appStartsFromTheManifestAndTheSplashOpens() {
        Host host = Host.start();
        App app = (App) host.app();
        assertNotNull(Storage.getInstance());
        assertNotNull(Apiutil.getInstance());
        assertNotNull(App.MAIN_TYPEFACE);
        assertNotNull(App.TAHOMA_BOLD);
        Order order = Storage.getInstance().getMainOrder();
        // The fresh main order has one point, whose street is the text of the "from" label, and
        // tariff 1.
        assertEquals(app.getString(R.string.label_from), order.getDeparturePoint().getStreet());
        assertEquals(1, order.getPoints().size());
        assertEquals(1, order.getTariffId());
        // Not authorized: the order tracking stays off.
        assertFalse(host.isRunning(OrderCheckerService.class));
        // Building the launcher screen through setup must finish without an exception and return
        // the activity.
        assertNotNull(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }

    @Test
    public void anAuthorizedUserGetsTheOrderTracking() {
        Host host = Host.start();
        App app = (App) host.app();
        // commit writes synchronously, so the flag is already stored when restarted.onCreate runs
        // a few lines below.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("user_authorized", true).commit();
        // The app as it starts again: a new App on the same context.
        App restarted = new App();
        // attachBaseContext is protected in ContextWrapper, so it is called by reflection; the new
        // App gets the running app's base context and so reads the same preferences.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        // isRunning first serves the service starts the app has asked for, so a start made inside
        // onCreate is counted here.
        assertTrue(host.isRunning(OrderCheckerService.class));
    }
}
