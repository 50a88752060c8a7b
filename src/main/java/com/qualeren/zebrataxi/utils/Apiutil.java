/*
 * Central client for the taxi backend API. Each public request method takes a SpiceManager from a
 * SpiceManagerReciever, builds the matching request, wraps the caller's InContextExecutor in an
 * ApiRequestListener and hands both to RoboSpice. The listener turns transport failures into
 * AppException through handleException, and it checks each delivered body with handleErrors, which
 * throws for a nonzero result code and clears stored tokens on auth errors. Server-reported errors
 * are also sent, with the request URL and parameters, to Crashlytics and YandexMetrica before they
 * reach onRequestError. The shared instance exists only after init has run.
 */
package com.qualeren.zebrataxi.utils;

import android.util.Log;

import com.qualeren.zebrataxi.constsets.ErrorTypes;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.request.AuthRequest;
import com.qualeren.zebrataxi.request.CancelOrderRequest;
import com.qualeren.zebrataxi.request.DeleteFavoriteRequest;
import com.qualeren.zebrataxi.request.FindAddressRequest;
import com.qualeren.zebrataxi.request.GetAddressRequest;
import com.qualeren.zebrataxi.request.GetAllDriversRequest;
import com.qualeren.zebrataxi.request.GetCitiesRequest;
import com.qualeren.zebrataxi.request.GetCurrentOrdersRequest;
import com.qualeren.zebrataxi.request.GetDriverLocationRequest;
import com.qualeren.zebrataxi.request.GetDriverRequest;
import com.qualeren.zebrataxi.request.GetFavoritesRequest;
import com.qualeren.zebrataxi.request.GetOrderCostRequest;
import com.qualeren.zebrataxi.request.GetOrderRequest;
import com.qualeren.zebrataxi.request.GetTariffsRequest;
import com.qualeren.zebrataxi.request.RegRequest;
import com.qualeren.zebrataxi.request.SetFavoriteRequest;
import com.qualeren.zebrataxi.request.SetOrderRequest;
import com.qualeren.zebrataxi.request.SetRateRequest;
import com.qualeren.zebrataxi.request.UpdateFavoriteRequest;
import com.qualeren.zebrataxi.request.UpdatePushTokenRequest;
import com.qualeren.zebrataxi.response.AuthResponse;
import com.qualeren.zebrataxi.response.CitiesResponse;
import com.qualeren.zebrataxi.response.FindAddressResponse;
import com.qualeren.zebrataxi.response.GetAddressResponse;
import com.qualeren.zebrataxi.response.GetAllDriversResponse;
import com.qualeren.zebrataxi.response.GetCurrentOrdersResponse;
import com.qualeren.zebrataxi.response.GetDriverLocationResponse;
import com.qualeren.zebrataxi.response.GetDriverResponse;
import com.qualeren.zebrataxi.response.GetFavoritesResponse;
import com.qualeren.zebrataxi.response.GetOrderCostResponse;
import com.qualeren.zebrataxi.response.GetOrderResponse;
import com.qualeren.zebrataxi.response.RegResponse;
import com.qualeren.zebrataxi.response.Response;
import com.qualeren.zebrataxi.response.SetOrderResponse;
import com.qualeren.zebrataxi.response.TariffsResponse;
import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.yandex.metrica.YandexMetrica;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.codehaus.jackson.JsonProcessingException;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;

public class Apiutil {
    private static final String LOG_TAG = "ApiUtil";

    /**
     * Replaced on every init call, and getInstance returns null until the first one.
     */
    private static Apiutil instance;

    public static Apiutil getInstance() {
        return instance;
    }

    public static void init() {
        instance = new Apiutil();
    }

    /**
     * Maps any exception to an AppException by rethrowing it inside a try and letting the first
     * matching catch pick the error type. Network-level failures become EX_NO_INTERNET. Parse,
     * HTTP-client, RoboSpice and resource-access failures become EX_BAD_SERVER_RESPONSE. An
     * AppException is returned as it is, and anything else is wrapped. Java requires a subtype's
     * clause to come before its supertype's, so any new clause must keep that order.
     */
    public AppException handleException(Exception exception) {
        AppException handledException;
        try {
            // The listener passes a SpiceException here, and it matches the SpiceException clause
            // whatever its cause, so the network clauses apply only when a caller passes those
            // types directly.
            throw exception;
        } catch (IllegalStateException ex) {
            Log.e(LOG_TAG, ex.getMessage());
            handledException = new AppException(ErrorTypes.EX_BAD_SERVER_RESPONSE);
        } catch (UnknownHostException ex) {
            Log.e(LOG_TAG, ex.getMessage());
            handledException = new AppException(ErrorTypes.EX_NO_INTERNET);
        } catch (HttpHostConnectException ex) {
            Log.e(LOG_TAG, ex.getMessage());
            handledException = new AppException(ErrorTypes.EX_NO_INTERNET);
        } catch (SocketTimeoutException ex) {
            Log.e(LOG_TAG, ex.getMessage());
            handledException = new AppException(ErrorTypes.EX_NO_INTERNET);
        } catch (ConnectTimeoutException ex) {
            Log.e(LOG_TAG, ex.getMessage());
            handledException = new AppException(ErrorTypes.EX_NO_INTERNET);
        } catch (SocketException ex) {
            Log.e(LOG_TAG, ex.getMessage());
            handledException = new AppException(ErrorTypes.EX_NO_INTERNET);
        } catch (JsonProcessingException je) {
            // JSON parsing errors are logged with a prefix naming the exception type.
            String errorMessage = "JsonProcessingException: " + je.getMessage();
            handledException = new AppException(ErrorTypes.EX_BAD_SERVER_RESPONSE);
            Log.e(LOG_TAG, errorMessage);
        } catch (HttpClientErrorException ex) {
            Log.e(LOG_TAG, ex.getLocalizedMessage());
            handledException = new AppException(ErrorTypes.EX_BAD_SERVER_RESPONSE);
        } catch (AppException ex) {
            Log.e(LOG_TAG, ex.getLocalizedMessage());
            // Already mapped, so it passes through with its error type and any additional info.
            handledException = ex;
        } catch (SpiceException ex) {
            Log.e(LOG_TAG, ex.getMessage());
            handledException = new AppException(ErrorTypes.EX_BAD_SERVER_RESPONSE);
        } catch (ResourceAccessException ex) {
            Log.e(LOG_TAG, ex.getMessage());
            handledException = new AppException(ErrorTypes.EX_BAD_SERVER_RESPONSE);
        } catch (Exception ex) {
            Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
            handledException = new AppException(ex);
        }
        return handledException;
    }

    /**
     * Precondition: every response type handled here extends Response, because the body is cast
     * without a check. A code of 0 means success and the method returns normally. Any other code
     * is mapped through ErrorTypes.getErrorForCode and thrown as an AppException.
     */
    public void handleErrors(Object response) throws AppException {
        Response resp = (Response) response;
        if (resp.getCode() != 0) {
            ErrorTypes errorType = ErrorTypes.getErrorForCode(resp.getCode());
            AppException exception = new AppException(errorType);
            // On an invalid or expired token the stored session is cleared first (authorized flag
            // set to false, both tokens set to empty), so the caller's error handler already sees
            // the logged-out state.
            if (errorType == ErrorTypes.API_INVALID_AUTH_TOKEN || errorType == ErrorTypes.API_TOKEN_EXPIRED) {
                Storage.getInstance().setUserAuthorized(false);
                Storage.getInstance().setToken("");
                Storage.getInstance().setCometToken("");
            }
            throw exception;
        }
    }

    /**
     * All the request methods below follow this pattern: get the manager from the receiver at call
     * time, build the request, derive its cache key, register the request as the listener's data
     * source for error reports, then execute. -1L is the cache expiry duration, and in RoboSpice
     * it means cached data always counts as expired, so each call goes to the network. The
     * receiver's manager should already be started, as it is between onStart and onStop in
     * ExActivity and ExFragment.
     */
    public void getCities(SpiceManagerReciever spiceManagerReciever, InContextExecutor<CitiesResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        GetCitiesRequest request = new GetCitiesRequest();
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<CitiesResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        // This must be set before execute, because sendApiErrorLog reads the extractor when the
        // server reports an error.
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    public void getTariffs(SpiceManagerReciever spiceManagerReciever, InContextExecutor<TariffsResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        GetTariffsRequest request = new GetTariffsRequest();
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<TariffsResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    /**
     * The coordinates and keyword are set before createCacheKey runs, so a key built from the
     * request's fields includes them.
     */
    public void getAddress(SpiceManagerReciever spiceManagerReciever, InContextExecutor<GetAddressResponse> contextExecutor, double lat, double lon, String keyword) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        GetAddressRequest request = new GetAddressRequest();
        request.setLat(lat);
        request.setLon(lon);
        request.setKeyword(keyword);
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<GetAddressResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    /**
     * Takes no order data from the caller, and the request comes from its no-argument constructor.
     */
    public void setOrder(SpiceManagerReciever spiceManagerReciever, InContextExecutor<SetOrderResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        SetOrderRequest request = new SetOrderRequest();
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<SetOrderResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    public void getOrder(SpiceManagerReciever spiceManagerReciever, int orderId, InContextExecutor<GetOrderResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        GetOrderRequest request = new GetOrderRequest(orderId);
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<GetOrderResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    public void regUser(SpiceManagerReciever spiceManagerReciever, String phone, boolean isChangeCity, InContextExecutor<RegResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        RegRequest request = new RegRequest(phone, isChangeCity);
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<RegResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    /**
     * An error code in the AuthResponse goes to onRequestError, not onRequestSuccess, like any
     * other response.
     */
    public void authUser(SpiceManagerReciever spiceManagerReciever, String phone, String smsCode, InContextExecutor<AuthResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        AuthRequest request = new AuthRequest(phone, smsCode);
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<AuthResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    public void getCurrentOrders(SpiceManagerReciever spiceManagerReciever, InContextExecutor<GetCurrentOrdersResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        GetCurrentOrdersRequest request = new GetCurrentOrdersRequest();
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<GetCurrentOrdersResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    public void getDriver(SpiceManagerReciever spiceManagerReciever, int orderId, InContextExecutor<GetDriverResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        GetDriverRequest request = new GetDriverRequest(orderId);
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<GetDriverResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    /**
     * The keyword is the only input here, while getAddress also sends coordinates.
     */
    public void findAddress(SpiceManagerReciever spiceManagerReciever, String keyword, InContextExecutor<FindAddressResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        FindAddressRequest request = new FindAddressRequest(keyword);
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<FindAddressResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    public void getFavorites(SpiceManagerReciever spiceManagerReciever, InContextExecutor<GetFavoritesResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        GetFavoritesRequest request = new GetFavoritesRequest();
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<GetFavoritesResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    /**
     * Typed with the base Response, so a success here means only that handleErrors found code 0,
     * and the same holds for the other methods typed this way.
     */
    public void cancelOrder(SpiceManagerReciever spiceManagerReciever, int orderId, InContextExecutor<Response> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        CancelOrderRequest request = new CancelOrderRequest(orderId);
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<Response> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    public void setFavorite(SpiceManagerReciever spiceManagerReciever, ArrivalPoint point, InContextExecutor<Response> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        SetFavoriteRequest request = new SetFavoriteRequest(point);
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<Response> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    public void updateFavorite(SpiceManagerReciever spiceManagerReciever, ArrivalPoint point, InContextExecutor<Response> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        UpdateFavoriteRequest request = new UpdateFavoriteRequest(point);
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<Response> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    /**
     * Deletes by id alone, whereas setFavorite and updateFavorite pass a whole ArrivalPoint.
     */
    public void deleteFavorite(SpiceManagerReciever spiceManagerReciever, int favoriteId, InContextExecutor<Response> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        DeleteFavoriteRequest request = new DeleteFavoriteRequest(favoriteId);
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<Response> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    public void getOrderCost(SpiceManagerReciever spiceManagerReciever, int tariffId, long orderTime, InContextExecutor<GetOrderCostResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        GetOrderCostRequest request = new GetOrderCostRequest(tariffId, orderTime);
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<GetOrderCostResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    /**
     * No range check on stars is made here.
     */
    public void setRating(SpiceManagerReciever spiceManagerReciever, int stars, int orderId, String comment, InContextExecutor<Response> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        SetRateRequest request = new SetRateRequest(stars, orderId, comment);
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<Response> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    /**
     * Takes no order or location input, unlike getDriver and getDriverLocation, which take an
     * order id.
     */
    public void getAllDrivers(SpiceManagerReciever spiceManagerReciever, InContextExecutor<GetAllDriversResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        GetAllDriversRequest request = new GetAllDriversRequest();
        String requestCacheKey = request.createCacheKey();
        ApiRequestListener<GetAllDriversResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, requestCacheKey, -1L, requestListener);
    }

    /**
     * Takes no token from the caller, and the request comes from its no-argument constructor.
     */
    public void updatePushToken(SpiceManagerReciever spiceManagerReciever, InContextExecutor<Response> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        UpdatePushTokenRequest request = new UpdatePushTokenRequest();
        ApiRequestListener<Response> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        // No key is derived from the request, so every call of this method shares one cache key.
        spiceManager.execute(request, "", -1L, requestListener);
    }

    /**
     * Same flow as the others, with the cache key created inside the execute call.
     */
    public void getDriverLocation(SpiceManagerReciever spiceManagerReciever, int orderId, InContextExecutor<GetDriverLocationResponse> contextExecutor) {
        SpiceManager spiceManager = spiceManagerReciever.recieveSpiceManager();
        GetDriverLocationRequest request = new GetDriverLocationRequest(orderId);
        ApiRequestListener<GetDriverLocationResponse> requestListener = new ApiRequestListener<>(contextExecutor);
        requestListener.setRequestData(request);
        spiceManager.execute(request, request.createCacheKey(), -1L, requestListener);
    }

    /**
     * Connects one RoboSpice request to one InContextExecutor. Transport failures go through
     * handleException, and delivered bodies go through handleErrors. Only the handleErrors path
     * sends an error report. Each request method creates its own listener.
     */
    private class ApiRequestListener<T> implements RequestListener<T> {
        private InContextExecutor<T> inContextExecutor;
        /**
         * The request itself, read only when an API error is reported.
         */
        private ApiRequestDataExtractor extractor;

        public void setRequestData(ApiRequestDataExtractor extractor) {
            this.extractor = extractor;
        }

        public ApiRequestListener(InContextExecutor<T> executor) {
            inContextExecutor = executor;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The failure is mapped to an AppException and passed on without being reported to
            // Crashlytics or YandexMetrica.
            inContextExecutor.onRequestError(handleException(spiceException));
        }

        @Override
        public void onRequestSuccess(T result) {
            try {
                // Throws for any nonzero code, so onRequestSuccess is reached only for code 0, and
                // a null executor simply drops a successful result.
                handleErrors(result);
                if (inContextExecutor != null) {
                    inContextExecutor.onRequestSuccess(result);
                }
            } catch (AppException exception) {
                // Reporting runs before the executor is told, so the report carries the request
                // URL and parameters whatever the handler then does.
                sendApiErrorLog(exception);
                inContextExecutor.onRequestError(exception);
            }
        }

        /**
         * Builds one key=value line for each value of each request parameter: a key id with values
         * 1 and 2 gives id=1 and id=2 on separate lines after the Request params header. A null
         * parameter map leaves the text empty, and the URL is still attached.
         */
        private void sendApiErrorLog(AppException exception) {
            String postParamsValue = "";

            if (extractor.getRequestParams() != null) {
                postParamsValue += "Request params: \n";
                for (Map.Entry<String, List<String>> entry : extractor.getRequestParams().entrySet()) {
                    for (String value : entry.getValue()) {
                        postParamsValue += entry.getKey() + "=" + value + "\n";
                    }
                }
            }

            Log.e(LOG_TAG, postParamsValue);

            // The info is a newline, the URL, another newline and the parameter block, and it is
            // set before the exception goes to both services.
            exception.setAdditionalInfo("\n" + extractor.getRequestUrl() + "\n" + postParamsValue);
            Crashlytics.logException(exception);
            YandexMetrica.reportError("Api_Error", exception);
        }
    }

    /**
     * Callbacks a screen supplies for one request, and the listener calls at most one of them per
     * response.
     */
    public interface InContextExecutor<T> {
        void onRequestSuccess(T result);

        void onRequestError(AppException exception);
    }

    /**
     * Implemented by ExActivity and ExFragment, which start and stop the returned manager with
     * their lifecycle. The request methods call it when each request is made.
     */
    public interface SpiceManagerReciever {
        SpiceManager recieveSpiceManager();
    }

}
