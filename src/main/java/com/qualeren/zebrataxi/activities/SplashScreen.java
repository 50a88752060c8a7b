/*
 * Runs the app's startup: onCreate checks Play Services and sorts out the push token, then loads
 * cities, then tariffs for the stored city, then current orders for signed-in users, and finally
 * opens the main screen or the tour. Each step is started from the success callback of the one
 * before, and all results go into the app object through getApp(). If no city is stored yet, the
 * chain stops at ChooserListActivity and picks up again in onActivityResult. Any failed request
 * shows a yes/no dialog that either starts the chain again from cities or closes the screen.
 */
package com.qualeren.zebrataxi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.api.JacksonTransformer;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.constsets.RequestCodes;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.City;
import com.qualeren.zebrataxi.response.CitiesResponse;
import com.qualeren.zebrataxi.response.GetCurrentOrdersResponse;
import com.qualeren.zebrataxi.response.Response;
import com.qualeren.zebrataxi.response.TariffsResponse;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;
import com.qualeren.zebrataxi.utils.DialogUtil;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Данный класс обрабатывает сценарии:
 * 1) Сбор с API данных, необходимых для работы приложения (города и тарифы)
 * 2) Регистрация вновь созданного устройства на сервере (связка его с token'ом)
 * 3) Обновление token'a на сервере, если образовался новый или если еще не производилось ни разу обновление
 */
public class SplashScreen extends ExActivity {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String LOG_TAG = "SplashScreen";
    private static final String GCM_TAG = "GCM";

    private GoogleCloudMessaging gcm;

    private String pushToken;
    private Storage storage;
    private Apiutil apiUtil;
    /**
     * Set by openActivities and checked before each call to it, so a later tariff or orders
     * callback cannot start navigation a second time.
     */
    private boolean isActivitiesOpened = false;

    private AQuery aQuery;

    /**
     * Kept for the background task, so that a GCM instance created off the main thread uses the
     * application context rather than the activity.
     */
    private Context appContext;

    /**
     * Passed to the Play Services error dialog; onActivityResult here only acts on the CHOOSE_CITY
     * code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash_screen);

        aQuery = new AQuery(this);

        storage = Storage.getInstance();
        apiUtil = Apiutil.getInstance();

        appContext = getApplicationContext();

        // The push-token work runs beside the data chain and never blocks it: the cities request
        // at the end of onCreate is made whatever this check returns.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            pushToken = Storage.getInstance().getPushToken();
            // An empty stored token means the device has never registered, so registration runs.
            // Otherwise the token is sent to the server only for a signed-in user whose earlier
            // send has not succeeded yet.
            if (pushToken.isEmpty()) {
                registerInBackground();
            } else {
                if (storage.isUserAuthorized() && storage.isPushTokenNeedToReg()) {
                    updatePushToken();
                }
            }
        } else {
            Log.i(GCM_TAG, "No valid Google Play Services APK found.");
        }

        getCitiesResponseAquery();
    }

    private void getCitiesResponseAquery() {
        AjaxCallback<CitiesResponse> cb = new AjaxCallback<CitiesResponse>() {
            @Override
            public void callback(String url, CitiesResponse object, AjaxStatus status) {
                super.callback(url, object, status);
                // A non-200 HTTP status is wrapped in an HttpException and turned into an
                // AppException by handleException. A 200 reply is still passed to handleErrors,
                // which may throw an AppException for an error reported in the body.
                if (status.getCode() != 200) {
                    showDialog(Apiutil.getInstance().handleException(new HttpException(status.getMessage())));
                } else {
                    try {
                        Apiutil.getInstance().handleErrors(object);

                        onCitiesResponseSuccess(object);
                    } catch (AppException e) {
                        showDialog(e);
                    }
                }
            }
        };
        // Timeout in milliseconds, so each request waits at most 10 seconds.
        cb.timeout(10000);
        aQuery.transformer(new JacksonTransformer()).ajax(UrlBuilder.getCitiesUrl(), CitiesResponse.class, cb);
	}
	
	private void getTariffsResponseAquery() {
        AjaxCallback<TariffsResponse> cb = new AjaxCallback<TariffsResponse>() {
            @Override
            public void callback(String url, TariffsResponse object, AjaxStatus status) {
                super.callback(url, object, status);
                if (status.getCode() != 200) {
                    showDialog(Apiutil.getInstance().handleException(new HttpException(status.getMessage())));
                } else {
                    try {
                    	Apiutil.getInstance().handleErrors(object);

                        onTariffsRequestSuccess(object);
                    } catch (AppException e) {
                        showDialog(e);
                    }
                }
            }
        };
        cb.timeout(10000);
        // The city_id query value comes from Storage, so a city must already be stored, either
        // from an earlier run or by setCity in onActivityResult.
        aQuery.transformer(new JacksonTransformer()).ajax(UrlBuilder.getTariffsUrl() + "?city_id="
        		+ Storage.getInstance().getCityId(), TariffsResponse.class, cb);
    }
	
	/**
	 * Gets cities through Apiutil's callback interface instead of AQuery, with the same success
	 * and error handling.
	 */
	private void getCitiesRequest() {
        apiUtil.getCities(this, new Apiutil.InContextExecutor<CitiesResponse>() {
            @Override
            public void onRequestError(AppException e) {
                showDialog(e);
            }

            @Override
            public void onRequestSuccess(CitiesResponse citiesResponse) {
                onCitiesResponseSuccess(citiesResponse);
            }
        });
    }

    private void onCitiesResponseSuccess(CitiesResponse citiesResponse) {
    	List<City> cities = citiesResponse.getCities();
        // The list must be stored before the chooser opens, because onActivityResult looks up the
        // chosen city by its position in this list.
        getApp().setCitiesList(cities);
        
        // пользователь может не выбрать город при первом запуске
        if (storage.getCityId() == -1) {
            // A stored id of -1 means no city has been chosen.
            Intent intent = new Intent();
            intent.setClass(this, ChooserListActivity.class);
            intent.putExtra(IntentsExtrasNames.WHAT_TO_CHOOSE_ACTION, RequestCodes.CHOOSE_CITY);
            // The request code must match the check in onActivityResult. A different code would
            // leave the chosen city unhandled.
            startActivityForResult(intent, RequestCodes.CHOOSE_CITY);
        } else {
        	getTariffsResponseAquery();
        }
    }

    private void getTariffs() {
        apiUtil.getTariffs(this, new Apiutil.InContextExecutor<TariffsResponse>() {
            @Override
            public void onRequestError(AppException e) {
                showDialog(e);
            }

            @Override
            public void onRequestSuccess(TariffsResponse tariffsResponse) {
                onTariffsRequestSuccess(tariffsResponse);
            }
        });
    }

    private void onTariffsRequestSuccess(TariffsResponse tariffsResponse) {
        // Signed-in users also need their current orders loaded before leaving the splash. Guests
        // go straight to navigation.
        getApp().setTariffs(tariffsResponse.getTariffs());

        if (storage.isUserAuthorized()) {
            requestCurrentOrders();
        } else {
            if(!isActivitiesOpened)openActivities();
        }
    }

    private void requestCurrentOrders() {
        apiUtil.getCurrentOrders(this, new Apiutil.InContextExecutor<GetCurrentOrdersResponse>() {
            @Override
            public void onRequestError(AppException e) {
                showDialog(e);
            }

            @Override
            public void onRequestSuccess(GetCurrentOrdersResponse response) {
                getApp().setCurrentOrdersList(response.getCurrentOrders());
                if(!isActivitiesOpened)openActivities();
            }
        });
    }

    /**
     * Whichever request failed, Yes restarts from the cities request, so the whole chain runs
     * again. No closes the splash.
     */
    private void showDialog(AppException e) {
        DialogUtil.buildYesNoDialog(this, "Возникла ошибка: " +
                e.getLocalizedMessage(getResources()) + " Повторить?",
                getString(R.string.label_error), new DialogUtil.YesNoDialogCallback() {

            @Override
            public void yesAction() {
                getCitiesResponseAquery();
            }

            @Override
            public void noAction() {
                finish();
            }
        });
    }

    /**
     * Once the tour has been seen, MainActivity opens, with the NEED_CHECK_PAGE flag copied from
     * the launching intent (false if it is absent). Before that, the tour opens instead. The
     * splash finishes in both cases.
     */
    private void openActivities() {
        if (storage.isUserLearnedTour()) {
            Intent intent = new Intent(this, MainActivity.class);

            if(getIntent() != null)
                intent.putExtra(MainActivity.NEED_CHECK_PAGE,
                        getIntent().getBooleanExtra(MainActivity.NEED_CHECK_PAGE,false));

            // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task instead
            // of stacking a new copy on top of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(this, TourActivity.class));
            finish();
        }

        // finish() does not end this method, so the flag is still set after either branch.
        isActivitiesOpened = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == RequestCodes.CHOOSE_CITY
                && data != null) {
            // If the extra is missing, position 0 is used and the first city in the list is
            // chosen.
            int cityPos = data.getIntExtra(IntentsExtrasNames.CITY_POSITION, 0);
            // Saving the city gives Storage a valid id, which the tariffs request below then uses.
            City city = getApp().getCitiesList().get(cityPos);

            storage.setCity(city);
            
            getTariffsResponseAquery();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS makes this return false. A recoverable error shows the
        // Play Services dialog, and an unsupported device closes the splash.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(GCM_TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the application with GCM servers asynchronously
     * and stores the registration ID.
     */
    private void registerInBackground() {
        // gcm.register blocks on the network, so it runs in doInBackground. The token is saved to
        // Storage only if registration succeeds, and the result message is only logged.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // If gcm is still unset at this point, it is created with the application
                    // context.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(appContext);
                    }
                    pushToken = gcm.register(SENDER_ID);
                    msg = "Device registered";

                    storage.setPushToken(pushToken);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(GCM_TAG, msg + "\n");
            }
        };
        task.execute(null, null, null);
    }

    /**
     * The need-to-register flag goes back to true on failure, so the check in onCreate sends the
     * token again on a later launch. On success it is cleared.
     */
    private void updatePushToken() {
        apiUtil.updatePushToken(this, new Apiutil.InContextExecutor<Response>() {
            @Override
            public void onRequestError(AppException e) {
                storage.setPushTokenNeedToReg(true);
                Log.d(LOG_TAG, "push token register failed: " + e.getLocalizedMessage(getResources()));
            }

            @Override
            public void onRequestSuccess(Response response) {
                storage.setPushTokenNeedToReg(false);
                Log.d(LOG_TAG, "push token registered successfully");
            }
        });
    }

}
