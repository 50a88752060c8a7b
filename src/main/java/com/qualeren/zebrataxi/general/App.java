/*
 * Holds process-wide state for the client app and makes the server calls that fill it. onCreate
 * sets up crash reporting and analytics, the Storage singleton, the static Resources handle, the
 * RoboSpice SpiceManager handed out through recieveSpiceManager, the fonts and a blank main order,
 * in that order. It also starts the order-status service for an authorized user. Each request
 * method passes Apiutil a callback that stores the result here or in Storage and then sends a
 * broadcast whose action names success or error, so screens learn of new data from broadcasts
 * rather than return values. Driver data is refreshed by a Runnable that reposts itself on a
 * Handler every 3000 ms until the fields driving it are nulled.
 */
package com.qualeren.zebrataxi.general;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.api.CustomApiService;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.constsets.OrderStatus;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.models.City;
import com.qualeren.zebrataxi.models.Driver;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.models.Tariff;
import com.qualeren.zebrataxi.response.GetAllDriversResponse;
import com.qualeren.zebrataxi.response.GetCurrentOrdersResponse;
import com.qualeren.zebrataxi.response.GetFavoritesResponse;
import com.qualeren.zebrataxi.response.Response;
import com.qualeren.zebrataxi.response.SetOrderResponse;
import com.qualeren.zebrataxi.services.OrderCheckerService;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;
import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.SpiceManager;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.util.temp.Ln;

/**
 * Application
 */
public class App extends Application 
					implements Apiutil.SpiceManagerReciever {

	public static final String APP_PACKAGE_NAME = "com.qualeren.zebrataxi.";
	/**
	 * Assigned by initFonts during onCreate and null before that; MAIN_TYPEFACE is not loaded
	 * itself but points at one of the Helvetica faces chosen by selectMainTypeFace.
	 */
	public static Typeface MAIN_TYPEFACE, TAHOMA_REGULAR, TAHOMA_BOLD;
	public static Typeface HELVETICA_LIGHT, HELVETICA_MEDIUM, HELVETICA_THIN;
	
	private static final String YA_METRIKA_API_KEY = "YOUR_YANDEX_METRICA_API_KEY";
	private static final String LOG_TAG = "App";
	

	/**
	 * Static copy of the application Resources, assigned in onCreate and served by
	 * requestResources to code without a Context.
	 */
	private static Resources res;
	/**
	 * Cached result of Storage.getInstance(), valid only after Storage.init has run in onCreate.
	 */
	private static Storage storage;


//*****************************************************************************************
//* Fields and optionals
//*****************************************************************************************


	private List<ArrivalPoint> favoritesList = new ArrayList<ArrivalPoint>();
	/**
	 * Replaced wholesale by setCurrentOrdersList after each successful fetch; findOrderById
	 * searches whichever list is held at that moment.
	 */
	private List<Order> currentOrdersList = new ArrayList<Order>();
	private List<Driver> allDriversList = new ArrayList<Driver>();
	private List<City> citiesList = new ArrayList<City>();
	private List<Tariff> tariffs = new ArrayList<Tariff>();
	/**
	 * The driver polling loop keeps going only while both handler and getAllDrivers are non-null,
	 * because each callback checks both before reposting, so nulling either one ends the loop.
	 */
	private Handler handler;
    private GetAllDrivers getAllDrivers;
    /**
     * True from onCreate or reinit until sanitize; within this class only isRunned reads it.
     */
    private boolean runned = false;
	

    /**
     * Created with the object and started in onCreate; sanitize sets it to null and reinit builds
     * and starts a new one.
     */
    private SpiceManager spiceManager = new SpiceManager(CustomApiService.class);
	
//*****************************************************************************************
//* Getters/Setters/Methods
//*****************************************************************************************

	public static Resources requestResources() {
		// Null if called before onCreate has assigned it.
		return res;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
        // Crash reporting via Crashlytics
        Fabric.with(this, new Crashlytics());

		YandexMetrica.initialize(getApplicationContext(), YA_METRIKA_API_KEY);
		// Initialization of singleton for storage of local variables
		Storage.init(getApplicationContext());
		// Storage.init must come first, since getInstance returns null until the singleton exists.
		storage = Storage.getInstance();
		//Initialization of app resources
		res = getResources();

		// Started once here; sanitize stops it and reinit restarts it only if needed.
		spiceManager.start(getApplicationContext());
		// Limits the library logger to error-level messages.
		Ln.getConfig().setLoggingLevel(Log.ERROR);

		Apiutil.init();
		
		initFonts();
		// Must run after res is assigned, since it reads strings from it; tariffs is still the
		// empty initial list at this point, so the fallback tariff is chosen here.
		initOrder();
		
		// Start service to alter behavior when user~client
		// performs actions
		if (storage.isUserAuthorized()) {
			Log.d(LOG_TAG, "Start service from app");
			startStatusCheck();
		}
		
        runned = true;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
        sanitize();
	}

    /**
     * Undoes what reinit builds: clears the running flag, asks a started SpiceManager to stop,
     * then nulls it along with the polling handler and runnable, which also makes any in-flight
     * driver callback skip its repost.
     */
    public void sanitize() {
        setRunned(false);
        if (spiceManager != null && spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        spiceManager = null;
        handler = null;
        getAllDrivers = null;
    }

    /**
     * Rebuilds only what is null and starts the SpiceManager only if it is stopped, so repeated
     * calls do no extra work. It creates the handler and runnable but does not post the runnable,
     * so driver polling stays off until startTraceDrivers.
     */
    public void reinit() {
        setRunned(true);
        if (spiceManager == null) {
            spiceManager = new SpiceManager(CustomApiService.class);
        }
        if (!spiceManager.isStarted()) {
            spiceManager.start(getApplicationContext());
        }
        if (handler == null) {
            handler = new Handler();
        }
        if (getAllDrivers == null) {
            getAllDrivers = new GetAllDrivers();
        }
    }

    public boolean isRunned() {
        return runned;
    }

    public void setRunned(boolean runned) {
        this.runned = runned;
    }

    /**
     * After sanitize this returns null until reinit runs.
     */
    @Override
    public SpiceManager recieveSpiceManager() {
        return spiceManager;
    }

    /**
     * Starting an already running service only delivers another start request, so repeated calls
     * keep one OrderCheckerService running.
     */
    public void startStatusCheck() {
		startService(new Intent(getApplicationContext(),
                OrderCheckerService.class));
	}
	public void stopStatusCheck() {
		stopService(new Intent(getApplicationContext(),
                OrderCheckerService.class));
	}

    /**
     * Builds a blank order and stores it as the Storage main order, replacing any previous one.
     * Both points get labels from resources, an empty house and region "-1"; cost starts at "250"
     * and status at NEW.
     */
    public void initOrder(){
        Order order = new Order();

        ArrivalPoint fromPoint = new ArrivalPoint();

        fromPoint.setStreet(res.getString(R.string.label_from));
        fromPoint.setHouse("");
        fromPoint.setName(res.getString(R.string.action_choose_dept));
        fromPoint.setRegion("-1");

        ArrivalPoint toPoint = new ArrivalPoint();

        toPoint.setStreet(res.getString(R.string.label_to));
        toPoint.setHouse("");
        toPoint.setName(res.getString(R.string.action_choose_dest));
        toPoint.setRegion("-1");

        order.setPreorder(false);
        order.setPreorderTime(Calendar.getInstance());
        order.setCost("250");
        order.setDeparturePoint(fromPoint);
        // The destination goes into the points list rather than a dedicated field, so getPoints()
        // must return a list that accepts additions.
        order.getPoints().add(toPoint);
        order.setPreorderTime(Calendar.getInstance());

        // Example: with tariffs [A, B] the order gets A; with a null list, an empty list or a null
        // first element it gets the fallback tariff with id 1.
        if (tariffs != null && !tariffs.isEmpty() && tariffs.get(0) != null)
            order.setTariff(tariffs.get(0));
        else
            order.setTariff(new Tariff(1, "Почасовой"));
        order.setStatus(OrderStatus.NEW);

        Storage.getInstance().setMainOrder(order);
    }

	/**
	 * The Helvetica faces must be loaded before selectMainTypeFace, which only copies a reference
	 * to one of them.
	 */
	private void initFonts() {
		TAHOMA_REGULAR = Typeface.createFromAsset(this.getAssets(), "Tahoma-Regular.ttf");
		TAHOMA_BOLD = Typeface.createFromAsset(this.getAssets(), "Tahoma-Bold.ttf");
		
		HELVETICA_THIN = Typeface.createFromAsset(this.getAssets(), "HelveticaNeue-Thin.otf");
		HELVETICA_LIGHT = Typeface.createFromAsset(this.getAssets(), "HelveticaNeue-Light.otf");
		HELVETICA_MEDIUM = Typeface.createFromAsset(this.getAssets(), "HelveticaNeue-Medium.otf");
		
		selectMainTypeFace();
	}
	/**
	 * Reads the default display density and picks the thin face above 200 dpi, the light face
	 * otherwise. Example: 320 dpi or 240 dpi gives HELVETICA_THIN; 160 dpi, or exactly 200, gives
	 * HELVETICA_LIGHT.
	 */
	public void selectMainTypeFace() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        if(metrics.densityDpi>200){
        	MAIN_TYPEFACE = HELVETICA_THIN;
        } else {
        	MAIN_TYPEFACE = HELVETICA_LIGHT;
        }
	}
	
	
	public void setCurrentOrdersList(List<Order> currentOrdersList) {
		this.currentOrdersList = currentOrdersList;
	}
	public List<Order> getCurrentOrdersList() {
		return currentOrdersList;
	}
	/**
	 * Linear search that returns the first order with a matching id, or null when the list is null
	 * or nothing matches.
	 */
	public Order findOrderById(int orderId) {
		if(currentOrdersList != null) {
			for(Order order : currentOrdersList) {
				if (order.getOrderId() == orderId)
					return order;
			}
		}
		
		return null;
	}
	
	
	public List<City> getCitiesList() {
		return citiesList;
	}
	public void setCitiesList(List<City> citiesList) {
		this.citiesList = citiesList;
	}

    public List<Tariff> getTariffs() {
        return tariffs;
    }

    public void setTariffs(List<Tariff> tariffs) {
        this.tariffs = tariffs;
    }

    /**
     * Builds a new list on each call, keeping points whose city id is 0 or equals the city saved
     * in Storage. Example: with city 5, points with ids 0, 5 and 7 yield the first two. Changes to
     * the returned list leave favoritesList untouched.
     */
    public List<ArrivalPoint> getFavoritesList() {
		
    	int cityId = Storage.getInstance().getCityId();
    	List<ArrivalPoint> filtered = new ArrayList<ArrivalPoint>();
    	
    	for(ArrivalPoint point : favoritesList) {
    		//If a favorite comes without city, show it anyway.
    		if(point.getCityId() ==0 || point.getCityId() == cityId)
    			filtered.add(point);
    	}
    	
    	return filtered;
	}
	public void setFavoritesList(List<ArrivalPoint> favoritesList) {
		this.favoritesList = favoritesList;
	}
	

	public void setAllDriversList(List<Driver> allDriversList) {
		this.allDriversList = allDriversList;
	}
    /**
     * Posts a fresh runnable at once; each response then reposts it after 3000 ms. new Handler()
     * binds to the calling thread's Looper, so this must be called on a thread that has one, such
     * as the main thread.
     */
    public void startTraceDrivers() {
        handler = new Handler();
        getAllDrivers = new GetAllDrivers();
        handler.post(getAllDrivers);
    }

    /**
     * Removes a pending repost and nulls both fields; a request already in flight then finds them
     * null in its callback and does not repost.
     */
    public void stopTraceDrivers() {
        handler.removeCallbacks(getAllDrivers);
        handler = null;
        getAllDrivers = null;
    }


    /**
     * On success, copies the server-assigned id into the Storage main order, refreshes the current
     * orders and broadcasts SET_ORDER_SUCCESS with the id; on error, broadcasts SET_ORDER_ERROR
     * with a localized message.
     */
    public void performSetMainOrder() {
		Apiutil.getInstance().setOrder(this, new Apiutil.InContextExecutor<SetOrderResponse>(){
			@Override
			public void onRequestError(AppException e) {
				final Intent intent = new Intent(Actions.SET_ORDER_ERROR);
				intent.putExtra(IntentsExtrasNames.GET_DATA_ERROR_MSG, e.getLocalizedMessage(getResources()));
				sendBroadcast(intent);
				return;
			}
			
			@Override
			public void onRequestSuccess(SetOrderResponse result) {
				// The id is written before the broadcast, so receivers of SET_ORDER_SUCCESS
				// already see it on the main order.
				storage.getMainOrder().setOrderId(result.getOrder().getOrderId());
                requestCurrentOrdersList();
                final Intent intent = new Intent(Actions.SET_ORDER_SUCCESS);
                intent.putExtra(IntentsExtrasNames.ORDER_ID, result.getOrder().getOrderId());
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * A null spiceManager left by sanitize is rebuilt through reinit first. The held list is
	 * cleared at once, so findOrderById finds nothing until the response arrives and the list is
	 * replaced by the server's.
	 */
	public void requestCurrentOrdersList() {
        if (spiceManager == null)
            reinit();
		currentOrdersList.clear();

		Apiutil.getInstance().getCurrentOrders(this, new Apiutil.InContextExecutor<GetCurrentOrdersResponse>(){
			@Override
			public void onRequestError(AppException e) {
				final Intent intent = new Intent(Actions.CURRENT_ORDERS_LIST_RECIEVE_ERROR);
				intent.putExtra(IntentsExtrasNames.GET_DATA_ERROR_MSG, e.getLocalizedMessage(getResources()));
				sendBroadcast(intent);
				return;
			}
			
			@Override
			public void onRequestSuccess(GetCurrentOrdersResponse result) {
				// With no current orders there is nothing for the status service to follow, so it
				// is stopped; this method never starts it again.
				if(result.getCurrentOrders().size() == 0) {
					stopService(new Intent(getApplicationContext(), OrderCheckerService.class));
				}
				
				setCurrentOrdersList(result.getCurrentOrders());
				
				//Broadcast results.
				final Intent intent = new Intent(Actions.CURRENT_ORDERS_LIST_RECIEVE_SUCCESS);
				sendBroadcast(intent);
				return;
			}
		});
	}
	
	/**
	 * Replaces the held favorites with the server's list and broadcasts the outcome; filtering by
	 * city happens only later, in getFavoritesList.
	 */
	public void requestFavoritesList() {
 		
		Apiutil.getInstance().getFavorites(this, new Apiutil.InContextExecutor<GetFavoritesResponse>(){
			@Override
			public void onRequestError(AppException e) {
				final Intent intent = new Intent(Actions.FAVORITES_LIST_RECIEVE_ERROR);
				intent.putExtra(IntentsExtrasNames.GET_DATA_ERROR_MSG, e.getLocalizedMessage(getResources()));
				sendBroadcast(intent);
				return;
			}
			
			@Override
			public void onRequestSuccess(GetFavoritesResponse result) {
				setFavoritesList(result.getFavorites());
				final Intent intent = new Intent(Actions.FAVORITES_LIST_RECIEVE_SUCCESS);
				sendBroadcast(intent);
				return;
			}
		});
	}
	
	/**
	 * Only broadcasts the outcome; the current orders list is not refreshed here, so receivers
	 * wanting fresh data must call requestCurrentOrdersList.
	 */
	public void performCancelOrder(int orderId) {
		Apiutil.getInstance().cancelOrder(this, orderId, new Apiutil.InContextExecutor<Response>() {
			
			@Override
			public void onRequestError(AppException e) {
				final Intent intent = new Intent(Actions.CANCEL_ORDER_ERROR);
				intent.putExtra(IntentsExtrasNames.GET_DATA_ERROR_MSG, e.getLocalizedMessage(getResources()));
				sendBroadcast(intent);
			}
			
			@Override
			public void onRequestSuccess(Response response) {
				
				final Intent intent = new Intent(Actions.CANCEL_ORDER_SUCCESS);
				sendBroadcast(intent);
				
			}
		});
	}


	public List<Driver> getAllDriversList() {
		return allDriversList;
	}

    /**
     * One polling step: fetches all drivers, stores them and broadcasts
     * ALL_DRIVERS_RECIEVE_SUCCESS, then posts the runnable again after 3000 ms. Errors skip the
     * store and broadcast but still repost, so a failing request is retried every three seconds.
     */
    private class GetAllDrivers implements Runnable {

        @Override
        public void run() {

            Apiutil.getInstance().getAllDrivers(App.this, new Apiutil.InContextExecutor<GetAllDriversResponse>() {
                @Override
                public void onRequestError(AppException e) {
                    // Tracing may have been stopped while the request was running
                    if (handler != null && getAllDrivers != null)
                        handler.postDelayed(getAllDrivers, 3000);
                    return;
                }

                @Override
                public void onRequestSuccess(GetAllDriversResponse result) {
                    setAllDriversList(result.getDrivers());
                    //Broadcast results.
                    final Intent intent = new Intent(Actions.ALL_DRIVERS_RECIEVE_SUCCESS);
                    sendBroadcast(intent);

                    // The field, not this instance, is reposted, so once stopTraceDrivers or
                    // sanitize nulls it the loop ends.
                    if (handler != null && getAllDrivers != null)
                        handler.postDelayed(getAllDrivers, 3000);

                    return;
                }
            });
        }
    }

}
