/*
 * Keeps the application's list of current orders in step with status changes delivered over a
 * comet channel. onStartCommand posts GetOrderRunnable on a main-thread Handler. The runnable
 * starts an OrderRefresher task that fetches pending messages, updates matching stored orders and
 * broadcasts each change. On completion the task posts the runnable again, so polling repeats
 * until stopWork clears checkStatus. The comet cursor lives in Storage and the order list in App,
 * both shared with the rest of the app. getAllOrdersByRequest and checkOrders form a REST path
 * that refreshes the whole list and reschedules itself every REQUEST_DELAY.
 */
package com.qualeren.zebrataxi.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.activities.OrderActivity;
import com.qualeren.zebrataxi.api.CustomApiService;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.constsets.OrderStatus;
import com.qualeren.zebrataxi.general.App;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.response.GetCurrentOrdersResponse;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;
import com.qualeren.zebrataxi.utils.JsonParser;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.SpiceManager;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCheckerService extends Service implements Apiutil.SpiceManagerReciever {
	private static final String LOG_TAG = "OrderCheckerService";
	/**
	 * This is the delay in milliseconds between REST polls, so 10000 gives one request every 10
	 * seconds.
	 */
	private static final int REQUEST_DELAY = 10000;
	/**
	 * The manager is built at construction but becomes usable only after start(this) in onCreate.
	 * Apiutil reaches it through recieveSpiceManager.
	 */
	private SpiceManager spiceManager = new SpiceManager(CustomApiService.class);
	private Storage storage;
	/**
	 * stopWork sets this to null, and onPostExecute checks it before reposting, so it also acts as
	 * the running flag for the polling loop.
	 */
	private GetOrderRunnable checkStatus;
	private Handler handler;
	private App appInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		spiceManager.start(this);
		storage = Storage.getInstance();
		checkStatus = new GetOrderRunnable();
		// The Handler is created here, on the main thread where Service callbacks run. Posted
		// runnables therefore run there too, which AsyncTask.execute requires.
		handler = new Handler();
		appInstance = (App) getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command posts the runnable once more, and after that the loop keeps itself
		// going through onPostExecute.
		handler.post(checkStatus);
		Log.d(LOG_TAG, "SERVICE START TO WORK");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (spiceManager != null && spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		stopWork();
	}

	/**
	 * Callbacks are removed first so any queued run is dropped. Clearing checkStatus then makes a
	 * still-running OrderRefresher skip its repost, and stopSelf ends the service. App state is
	 * sanitized only when isRunned reports false.
	 */
	private void stopWork() {
		if (checkStatus != null) {
			handler.removeCallbacks(checkStatus);
		}
		if (appInstance != null && appInstance.isRunned() == false) {
			appInstance.sanitize();
		}
		if (spiceManager != null && spiceManager.isStarted()) {
			spiceManager.shouldStop();
			spiceManager = null;
		}
		checkStatus = null;
		handler = null;
		appInstance = null;
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public SpiceManager recieveSpiceManager() {
		return spiceManager;
	}

	private void showNotification(int position) {
		// position indexes the App's current order list, so it must be within that list's bounds.
		final Order order = appInstance.getCurrentOrdersList().get(position);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getApplicationContext())
				.setSmallIcon(R.drawable.ic_notification_taxi)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setContentTitle(getString(R.string.label_oreder_status_changed))
				.setContentText(getNotificationMessage(order.getStatus()));

		Intent resultIntent = new Intent(getApplicationContext(), OrderActivity.class);
		resultIntent.putExtra(IntentsExtrasNames.ORDER_ID, order.getOrderId());

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
		stackBuilder.addParentStack(OrderActivity.class);
		stackBuilder.addNextIntent(resultIntent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setAutoCancel(true);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The order id doubles as the notification id, so a newer notice for the same order
		// replaces the earlier one rather than stacking.
		mNotificationManager.notify(order.getOrderId(), mBuilder.build());
		// A failing ringtone lookup or playback is caught, so the notification already posted
		// stands.
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps an OrderStatus value to its user-facing text through a chain of equality tests. Any
	 * other status yields an empty string.
	 */
	private String getNotificationMessage(String status) {
		return status.equals(OrderStatus.NEW) ? getString(R.string.new_status_message) : status
				.equals(OrderStatus.ASSIGNED) ? getString(R.string.assigned_status_message) : status
				.equals(OrderStatus.WAITING) ? getString(R.string.waiting_status_message) : status
				.equals(OrderStatus.EXECUTION) ? getString(R.string.execution_status_message)
				: status.equals(OrderStatus.RESERVATION) ? getString(R.string.reservation_status_message)
						: status.equals(OrderStatus.COMPLETED) ? getString(R.string.completed_status_message)
								: status.equals(OrderStatus.EXECUTION) ? getString(R.string.execution_status_message)
										: status.equals(OrderStatus.CANCELED) ? getString(R.string.cancelled_status_message) : "";
	}

	/**
	 * Both outcomes reschedule checkStatus after REQUEST_DELAY, so a failed request only delays
	 * the next poll instead of ending the loop.
	 */
	private void getAllOrdersByRequest() {
		Apiutil.getInstance().getCurrentOrders(this, new Apiutil.InContextExecutor<GetCurrentOrdersResponse>() {

			@Override
			public void onRequestError(AppException exception) {
				handler.postDelayed(checkStatus, REQUEST_DELAY);
			}

			@Override
			public void onRequestSuccess(GetCurrentOrdersResponse result) {
				checkOrders(result);
				handler.postDelayed(checkStatus, REQUEST_DELAY);
			}

		});

	}

	// Polls the comet channel and pushes order status changes as broadcasts
	class OrderRefresher extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			// The channel name is the stored comet token with a west_ prefix. The URL is the comet
			// base followed by cursor:channel, so cursor "42" and token "abc" give base +
			// "42:west_abc".
			String cometChannel = "west_" + Storage.getInstance().getCometToken();
			try {
				String url = UrlBuilder.getCometUrl();
				url += Storage.getInstance().getCometCursor() + ":" + cometChannel;
				Log.d(LOG_TAG, "Comet url: " + url);
				JSONArray arr = JsonParser.getJsonFromUrl(url);
				Log.d(LOG_TAG, "Comet response:" + arr.toString());
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					JSONObject cursorObj = obj.getJSONObject("ids");
					// The cursor for this channel is saved before the data is handled, so the next
					// poll resumes after this message even if the rest of the handling throws.
					Storage.getInstance().setCometCursor(cursorObj.getString(cometChannel));

					JSONObject data = obj.getJSONObject("data");
					ObjectMapper mapper = new ObjectMapper();
					Order order = mapper.readValue(data.toString(), Order.class);
					// With no current orders left there is nothing to track, so the service shuts
					// itself down.
					if (appInstance.getCurrentOrdersList().size() == 0) {
						stopWork();
					} else {
						// Only orders already in the App list are updated. Messages for unknown
						// ids are skipped without a broadcast.
						Order storedOrder = appInstance.findOrderById(order.getOrderId());
						if (storedOrder != null) {
							storedOrder.setStatus(order.getStatus());
							storedOrder.setDriver(order.getDriver());
							Intent intent = new Intent();
							// A cancellation gets its own action so receivers can tell it apart
							// from other status changes; both actions carry the order id.
							if (order.getStatus().equals(OrderStatus.CANCELED)) {
								intent.setAction(Actions.ORDER_WAS_CANCELED);
							} else {
								intent.setAction(Actions.ON_ORDER_STATUS_CHANGED);
							}
							intent.putExtra(IntentsExtrasNames.ORDER_ID,
									storedOrder.getOrderId());
							sendBroadcast(intent);
						}
					}
				}
			} catch (Exception e) {
				// appInstance is null once stopWork has run. Otherwise the error ends the service
				// only when no orders remain, and onPostExecute retries at once.
				if (appInstance != null) {
					if (appInstance.getCurrentOrdersList().size() == 0) {
						stopWork();
					}
				} else {
					stopWork();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Reposting on the main thread restarts the cycle. A null checkStatus means stopWork
			// ran, and polling ends.
			if (checkStatus != null) {
				handler.post(checkStatus);
			}
		}

	}

	private void checkOrders(GetCurrentOrdersResponse result) {
		// A null list leaves stored state untouched and sends no broadcast.
		List<Order> list = result.getCurrentOrders();
		if (list != null) {
			for (Order order : list) {
				// Orders are matched by id, and a differing status is copied onto the stored order
				// and announced for that order alone.
				for (Order storeOrder : appInstance.getCurrentOrdersList()) {
					if (order.getOrderId() == storeOrder.getOrderId()) {
						if (!order.getStatus().equals(storeOrder.getStatus())) {
							storeOrder.setStatus(order.getStatus());
							Intent intent = new Intent(Actions.ON_ORDER_STATUS_CHANGED);
							intent.putExtra(IntentsExtrasNames.ORDER_ID, storeOrder.getOrderId());
							sendBroadcast(intent);
						}
					}
				}
			}
			// The server list then replaces the stored one wholesale, which drops orders the
			// server no longer returns. A single ORDERS_DATA_UPDATED broadcast follows.
			appInstance.setCurrentOrdersList(list);
			Intent intent = new Intent(Actions.ORDERS_DATA_UPDATED);
			sendBroadcast(intent);
		}
	}

	/**
	 * This runs on the handler thread and starts a fresh OrderRefresher each time, since an
	 * AsyncTask instance can execute only once.
	 */
	private class GetOrderRunnable implements Runnable {

		@Override
		public void run() {
			new OrderRefresher().execute();
		}

	}
}
