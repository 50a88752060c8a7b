package com.qualeren.zebrataxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.SpiceServiceAdapter;
import com.octo.android.robospice.request.listener.SpiceServiceListener.RequestProcessingContext;
import com.qualeren.zebrataxi.api.CustomApiService;
import com.qualeren.zebrataxi.general.Storage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;


import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

/**
 * The host's part that the OS plays on a device: it binds the RoboSpice service for every
 * SpiceManager, creates and starts the services the app asks for, stops the ones it stops, and
 * runs the main looper. Used by the tests and by the start runner.
 */
public final class Host {

    private static BackendServer backend;
    /** The host of the running test, which finish() ends. */
    private static Host current;

    private final Application app;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Screens screens = new Screens();
    private final Requests requests = new Requests();

    /**
     * The stand-in backend on the port the build points the app at: started once, emptied by
     * each start().
     */
    public static BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(Integer.getInteger("backend.port", 18085), 2000);
        }
        return backend;
    }

    /** A call to the stand-in's API with the stored token (it reads a POST's fields from the query too). */
    public static JSONObject api(String method, String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend().port() + "/api/1/"
                + path + "?token=" + Storage.getInstance().getToken() + "&" + query).openConnection();
        c.setRequestMethod(method);
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Binds the RoboSpice service before the app exists, so the app's first SpiceManager finds it,
     * then starts the app. Needs @LazyApplication(LazyLoad.ON) on the test class.
     */
    public static Host start() {
        backend().reset();
        CustomApiService spiceService = new CustomApiService();
        IBinder binder = spiceService.onBind(new Intent());
        Object instrumentation = Shadow.extract(ActivityThread.currentActivityThread().getInstrumentation());
        ReflectionHelpers.callInstanceMethod(instrumentation, "setComponentNameAndServiceForBindService",
                ReflectionHelpers.ClassParameter.from(ComponentName.class,
                        new ComponentName("com.qualeren.zebrataxi", CustomApiService.class.getName())),
                ReflectionHelpers.ClassParameter.from(IBinder.class, binder));
        Application app = RuntimeEnvironment.getApplication();
        // A device calls no onServiceDisconnected on unbind; RoboSpice fails if it comes.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Host host = new Host(app);
        host.services.put(CustomApiService.class.getName(),
                ServiceController.of(spiceService, new Intent(app, CustomApiService.class)).create());
        app.registerActivityLifecycleCallbacks(host.screens);
        spiceService.addSpiceServiceListener(host.requests);
        current = host;
        return host;
    }

    /**
     * Ends the test's app as the OS would, so nothing of it reaches the next test (the drawer's
     * pages are fragments shared by every MainActivity): lets the requests in flight answer, then
     * ends its screens, newest first, and the services it started. Call it from each @After.
     */
    public static void finish() {
        Host host = current;
        current = null;
        if (host == null) {
            return;
        }
        // A request reaches the service from its SpiceManager's thread: wait for 300 ms of quiet.
        long[] quietSince = {System.currentTimeMillis()};
        host.runUntil(() -> {
            if (host.requests.inFlight.get() != 0) {
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] >= 300;
        }, 5000);
        Instrumentation instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
        List<Activity> open = new ArrayList<>(host.screens.open.keySet());
        Collections.reverse(open);
        for (Activity activity : open) {
            String state = host.screens.open.get(activity);
            if (state.equals("resumed")) {
                instrumentation.callActivityOnPause(activity);
            }
            if (!state.equals("created")) {
                instrumentation.callActivityOnStop(activity);
            }
            instrumentation.callActivityOnDestroy(activity);
        }
        for (ServiceController<? extends Service> controller : host.services.values()) {
            if (!(controller.get() instanceof CustomApiService)) {
                controller.destroy();
            }
        }
    }

    private Host(Application app) {
        this.app = app;
    }

    public Application app() {
        return app;
    }

    /** Runs the main looper and the services until done answers true; false after capMillis. */
    public boolean runUntil(BooleanSupplier done, long capMillis) {
        long end = System.currentTimeMillis() + capMillis;
        while (true) {
            serveServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs for the given time whatever happens. */
    public void runFor(long millis) {
        runUntil(() -> false, millis);
    }

    public boolean isRunning(Class<? extends Service> cls) {
        serveServices();
        return services.containsKey(cls.getName());
    }

    public Service service(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : controller.get();
    }

    /** Launches the activity that the app started last, as the OS would. */
    public <T extends Activity> T launchNext(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return launch(expected, intent);
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** The app's screens not yet destroyed, with their state: created, started or resumed. */
    private static final class Screens implements Application.ActivityLifecycleCallbacks {
        final Map<Activity, String> open = new LinkedHashMap<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            open.put(activity, "created");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            open.put(activity, "started");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            open.put(activity, "resumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            open.put(activity, "started");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            open.put(activity, "created");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            open.remove(activity);
        }
    }

    /** Counts the RoboSpice requests added and not yet processed. */
    private static final class Requests extends SpiceServiceAdapter {
        final AtomicInteger inFlight = new AtomicInteger();

        @Override
        public void onRequestAdded(CachedSpiceRequest<?> request, RequestProcessingContext context) {
            inFlight.incrementAndGet();
        }

        @Override
        public void onRequestProcessed(CachedSpiceRequest<?> request, RequestProcessingContext context) {
            inFlight.decrementAndGet();
        }
    }

    @SuppressWarnings("unchecked")
    private void serveServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        for (String name : services.keySet().toArray(new String[0])) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }
}
