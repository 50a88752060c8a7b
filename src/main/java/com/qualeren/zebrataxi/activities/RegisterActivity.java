/*
 * Runs a two-step phone sign-in: the first tap on the send button submits the typed number through
 * regUser, and later taps submit the SMS code through authUser. Field sendCode decides which step
 * the button performs, and Storage carries the phone number between the steps. A successful auth
 * stores the tokens, then either places the pending main order or refreshes the current orders
 * list and closes. Two receivers registered while resumed finish the order path and auto-fill the
 * code from an incoming SMS. A Handler-driven countdown keeps the resend button disabled for about
 * three minutes after each code request.
 */
package com.qualeren.zebrataxi.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.response.AuthResponse;
import com.qualeren.zebrataxi.response.RegResponse;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.ui.ExButton;
import com.qualeren.zebrataxi.ui.ExEditText;
import com.qualeren.zebrataxi.ui.ExTextView;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;
import com.qualeren.zebrataxi.utils.DialogUtil;
import com.qualeren.zebrataxi.utils.TimeUtil;

public class RegisterActivity extends ExActivity {

	private ExEditText input;
	private ExTextView title;
	private ExTextView message;
	private ExButton send;

	private ExButton resendCode;
	private Dialog loader;
	/**
	 * False means the send button registers the typed phone; true means it confirms the code. It
	 * is set by a successful regUser or by a matching SMS.
	 */
	private boolean sendCode = false;
	private Apiutil apiUtil;
	private View.OnClickListener listener;
	private BroadcastReceiver broadcastReceiver;
	private BroadcastReceiver smsReceiver;
	private IntentFilter intentFilter;
	private boolean sendOrder;
	private int orderId;
	private boolean isChangePhone;
	
    /**
     * Unix seconds at the last successful code request, read by counterTask.
     */
    private int lastSendCodeTime;
    private Handler handler;
    private ExTextView backCounter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		handler = new Handler();
		sendOrder = getIntent().getBooleanExtra(IntentsExtrasNames.SEND_ORDER_ACTION, false);
		isChangePhone = getIntent().getBooleanExtra(
				IntentsExtrasNames.CHANGE_PHONE_ACTION, false);
		// Changing the phone only applies to a user who is already signed in; otherwise the screen
		// acts as a first registration.
		if (!Storage.getInstance().isUserAuthorized())
			isChangePhone = false;
		input = (ExEditText) findViewById(R.id.ar_input);
		title = (ExTextView) findViewById(R.id.ar_title);
		message = (ExTextView) findViewById(R.id.ar_message);
		if(isChangePhone){
            title.setText(getString(R.string.label_change_phone));
        }
		apiUtil = Apiutil.getInstance();
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new progress dialog is built on every click and kept in loader for the
				// callbacks to dismiss; of the two request paths, only confirmPhone calls show on
				// it.
				loader = DialogUtil.buildProgressSpinnerDialog(
						RegisterActivity.this,
						getString(R.string.label_waiting));
				switch (v.getId()) {
				case R.id.ar_action_send:
					if (!sendCode)
						registerNewPhone(String.valueOf(input.getText()));
					else
						confirmPhone();
					break;
				case R.id.ar_repeate_code_send:
					// Resend reuses the phone saved by the earlier successful registerNewPhone,
					// not the current input text.
					registerNewPhone(Storage.getInstance().getUserPhone());
					break;
				}
			}
		};
		send = (ExButton) findViewById(R.id.ar_action_send);
		send.setOnClickListener(listener);

		resendCode = (ExButton) findViewById(R.id.ar_repeate_code_send);		
		resendCode.setOnClickListener(listener);
		
		backCounter = (ExTextView) findViewById(R.id.back_counter);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The receivers are created and registered on every resume and unregistered in onPause, so
        // they are only active while the screen is in the foreground.
        initRecievers();
	}

	@Override
	protected void onPause() {
		super.onPause();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(smsReceiver);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending countdown so it no longer posts updates to this activity's views.
		handler.removeCallbacks(counterTask);
	}

    private void initRecievers(){
        broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Order success only records the id. Either error dismisses the loader and shows
				// the message from the broadcast.
				if (intent.getAction().equals(
						Actions.SET_ORDER_SUCCESS)) {
					orderId = intent.getIntExtra(
							IntentsExtrasNames.ORDER_ID, 0);
				}
				if (intent.getAction()
						.equals(Actions.SET_ORDER_ERROR)
						|| intent.getAction().equals(
								Actions.CURRENT_ORDERS_LIST_RECIEVE_ERROR)) {
					if(loader != null)
						loader.dismiss();
					DialogUtil
							.buildOkDialog(
									RegisterActivity.this,
									intent.getStringExtra(IntentsExtrasNames.GET_DATA_ERROR_MSG),
									getString(R.string.label_error));
				}
				// Navigation only happens when this screen was opened to place an order; otherwise
				// a list refresh is ignored here.
				if (intent.getAction().equals(
						Actions.CURRENT_ORDERS_LIST_RECIEVE_SUCCESS)
						&& sendOrder) {
					if(loader != null)
						loader.dismiss();
					// The id is read before the main order is cleared and is then handed to the
					// waiting screen.
					orderId = Storage.getInstance().getMainOrder().getOrderId();
					Storage.getInstance().setMainOrder(null);
					RegisterActivity.this.getApp().initOrder();
					RegisterActivity.this.getApp().startStatusCheck();
					Intent waitingIntent = new Intent(RegisterActivity.this,
							DriverWaitingActivity.class);
					waitingIntent.putExtra(IntentsExtrasNames.ORDER_ID, orderId);
					startActivity(waitingIntent);
					finish();
				}
			}
		};
		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// fill in the confirmation code from the service's SMS
				if (intent.getAction().equals(
						Actions.SMS_RECEIVED)) {
					Bundle bundle = intent.getExtras();
					Object[] pdus = (Object[]) bundle.get("pdus");

					// Only the first PDU is parsed, so a multi-part message contributes only its
					// first part.
					SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[0]);
					if (sms.getOriginatingAddress().contains("cabsender.example")) {
						// Keeps digits only, so a body such as "Code: 4821." becomes "4821".
						String body = sms.getMessageBody().replaceAll("[^0-9]", "");
						input.setText(body);
						// Switches the button to confirmation even if the regUser callback has not
						// arrived yet.
						sendCode = true;
					}
				}
			}
		};
		intentFilter = new IntentFilter();
		intentFilter.addAction(Actions.CURRENT_ORDERS_LIST_RECIEVE_SUCCESS);
		intentFilter.addAction(Actions.CURRENT_ORDERS_LIST_RECIEVE_ERROR);
		intentFilter.addAction(Actions.SET_ORDER_SUCCESS);
		intentFilter.addAction(Actions.SET_ORDER_ERROR);
		registerReceiver(broadcastReceiver, intentFilter);	
		// Only broadcasts from a sender holding BROADCAST_SMS reach this receiver.
		registerReceiver(smsReceiver,
				new IntentFilter(Actions.SMS_RECEIVED),
				Manifest.permission.BROADCAST_SMS, null);
    }

    private void showOkDialog(AppException exception) {
        DialogUtil.buildOkDialog(this,
                exception.getLocalizedMessage(this.getResources()),
                getString(R.string.label_error));
    }


    private void registerNewPhone(final String phone){
		apiUtil.regUser(this, phone, false, new Apiutil.InContextExecutor<RegResponse>() {
					@Override
					public void onRequestError(AppException exception) {
						loader.dismiss();
						showOkDialog(exception);
					}

					@Override
					public void onRequestSuccess(RegResponse object) {
						loader.dismiss();
						// On success the screen switches to code entry: the resend button is shown
						// but disabled, and the countdown is started.
						backCounter.setVisibility(View.VISIBLE);
						resendCode.setVisibility(View.VISIBLE);
						resendCode.setEnabled(false);
						startBackCounter();
						title.setText(getString(R.string.label_enter_sms_code));
						message.setText(getString(R.string.label_we_send_sms_for_you));
						sendCode = true;
						// Saved so that confirmPhone and the resend button use the number the code
						// was sent to.
						Storage.getInstance().setUserPhone(phone);
						input.setText("");
					}
				});
	}
    
    private void startBackCounter(){
        lastSendCodeTime = TimeUtil.unixTimestamp();
        // Posted with no delay so the first remaining-time value appears at once.
        handler.post(counterTask);
    }

    //timer text counter
    private Runnable counterTask = new Runnable() {
        // Every 500 ms the task shows the remaining seconds and reschedules itself. For example,
        // diff 45 shows "135", and diff 180 shows "0". Once diff reaches 181, the counter is
        // hidden, resend is enabled and no further posts are made.
        private static final int DELAY_SEC = 180;

        @Override
        public void run() {
            int diff = TimeUtil.unixTimestamp() - lastSendCodeTime;
            if (diff > DELAY_SEC){
                backCounter.setVisibility(View.GONE);
                resendCode.setEnabled(true);
            } else {
                backCounter.setText(String.valueOf(DELAY_SEC - diff));
                handler.postDelayed(counterTask, 500);
            }
        }
    };

    private void confirmPhone() {
		loader.show();
		// Sends the stored phone together with the code currently in the input field.
		apiUtil.authUser(this, Storage.getInstance().getUserPhone(),
				String.valueOf(input.getText()),
				new Apiutil.InContextExecutor<AuthResponse>() {
					@Override
					public void onRequestError(AppException exception) {
						loader.dismiss();
						showOkDialog(exception);
					}

					@Override
					public void onRequestSuccess(AuthResponse object) {
						Storage.getInstance().setToken(
								object.getAuth().getUserToken());
						Storage.getInstance().setCometToken(
								object.getAuth().getCometToken());
						String cursor = object.getAuth().getCometCursor();
						// A numeric cursor is stored one lower when positive, e.g. "120" becomes
						// "119" and "0" stays "0". A non-numeric cursor is stored unchanged.
						try{
							Long c = Long.parseLong(cursor);
							if(c > 0)
								c--;
							Storage.getInstance().setCometCursor(String.valueOf(c));
						}catch(Exception e){
							Storage.getInstance().setCometCursor(cursor);							
						}
						
						Storage.getInstance().setUserAuthorized(true);
						// With a pending order the loader stays up; the order broadcasts handled
						// in broadcastReceiver later dismiss it and navigate.
						if (sendOrder)
							RegisterActivity.this.getApp()
									.performSetMainOrder();
						else {
							loader.dismiss();
							// Status checking is stopped and the cached orders list is cleared
							// before the new request, so that stale orders from before sign-in are
							// dropped.
							RegisterActivity.this.getApp().stopStatusCheck();
							RegisterActivity.this.getApp()
									.getCurrentOrdersList().clear();
							RegisterActivity.this.getApp()
									.requestCurrentOrdersList();
							finish();
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action-bar up arrow behaves like the back button.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
