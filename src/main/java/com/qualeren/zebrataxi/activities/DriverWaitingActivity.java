/*
 * Shows a waiting screen for one order, identified by an id from the intent, until the order moves
 * past the new or reservation stage, then hands off to the order screen. It learns about changes
 * through broadcasts received while resumed. It checks the cached order on create, on resume and
 * once more six seconds after creation. The user can cancel after confirming; the cancel request
 * is started through the app object, and its outcome arrives as a success or error broadcast that
 * closes the spinner. A cancel or completion broadcast for the order shows a toast and closes the
 * screen.
 */
package com.qualeren.zebrataxi.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.constsets.OrderStatus;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.ui.ExButton;
import com.qualeren.zebrataxi.ui.ExTextView;
import com.qualeren.zebrataxi.utils.DialogUtil;

public class DriverWaitingActivity extends ExActivity {


    private int orderId;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private Order order;
    private ExTextView loadingText;
    private Dialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_waiting);

        // 0 when the extra is absent; findOrderById may then return null, and the checks below
        // skip work for a null order.
        orderId = getIntent().getIntExtra(IntentsExtrasNames.ORDER_ID, 0);

        order = getApp().findOrderById(orderId);

        // Can already start OrderActivity and call finish here; the rest of onCreate still runs.
        statusCheck();

        loadingText = (ExTextView) findViewById(R.id.adw_loading_text);
        if (order != null && order.isPreorder()) {
            loadingText.setText(getString(R.string.label_you_in_queue_now));
        }

        ExButton cancel = (ExButton) findViewById(R.id.adw_cancel_order);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.adw_cancel_order:

                        DialogUtil.buildYesNoDialog(DriverWaitingActivity.this, getString(R.string.label_really_cancel),
                                getString(R.string.label_warning), new DialogUtil.YesNoDialogCallback() {
                                    @Override
                                    public void yesAction() {
                                        loader = DialogUtil.buildProgressSpinnerDialog(
                                                DriverWaitingActivity.this, getString(R.string.label_waiting));
                                        // No result is handled here; the receiver reacts to
                                        // CANCEL_ORDER_SUCCESS or CANCEL_ORDER_ERROR and dismisses
                                        // this loader.
                                        getApp().performCancelOrder(orderId);
                                    }

                                    @Override
                                    public void noAction() {

                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        });

        Handler handler = new Handler();
        // One-time recheck after 6000 ms; it reuses the order field, which only onResume and the
        // receiver refresh.
        handler.postDelayed(new Runnable() {
            public void run() {

                if (!isFinishing()) statusCheck();


            }
        }, 6000);
    }

    @Override
    protected void onResume() {
        // A new receiver is built and registered on every resume and unregistered in onPause, so
        // the two calls stay paired.
        initReciever();

        order = getApp().findOrderById(orderId);

        if (order != null) {
            statusCheck();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }


    /**
     * Leaves this screen for any status other than NEW and RESERVATION; a null order or either of
     * those two keeps waiting. Called from onCreate or onResume, a CANCELED order is not singled
     * out and also opens OrderActivity.
     */
    private void statusCheck() {

        if (order != null) {
            if (!OrderStatus.NEW.equals(order.getStatus()) && !OrderStatus.RESERVATION.equals(order.getStatus())) {
                openOrderActivity();
            }
        }

    }

    private void openOrderActivity() {
        Intent intentOrder = new Intent(this, OrderActivity.class);
        intentOrder.putExtra(IntentsExtrasNames.ORDER_ID, orderId);
        startActivity(intentOrder);
        // Finishing keeps back navigation from returning to the waiting screen.
        finish();
    }


    private void showOrderWasCancelledToast() {
        // Uses the application context so the toast outlives this activity, which finishes right
        // after.
        Toast.makeText(getApp().getApplicationContext(), getString(R.string.label_order_was_cancelled), Toast.LENGTH_LONG).show();
        finish();
    }


    private void initReciever() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Actions.ON_ORDER_STATUS_CHANGED)) {
                    // Broadcasts for other orders are ignored; the order is re-read because the
                    // cached one may be stale.
                    if (intent.getIntExtra(IntentsExtrasNames.ORDER_ID, 0) == orderId) {
                        order = getApp().findOrderById(orderId);

                        if (order != null) {
                            // A completed order is reported with the same cancelled message as a
                            // canceled one.
                            if (order.getStatus().equals(OrderStatus.CANCELED) || order.getStatus().equals(OrderStatus.COMPLETED)) {
                                showOrderWasCancelledToast();
                                return;
                            }
                        }
                        statusCheck();
                    }
                }
                if (intent.getAction().equals(Actions.ORDER_WAS_CANCELED)) {
                    showOrderWasCancelledToast();
                }

                if (intent.getAction().equals(Actions.CANCEL_ORDER_SUCCESS)) {
                    loader.dismiss();
                    finish();
                }

                // The error text comes from the broadcast extra; the screen stays open so the user
                // can keep waiting.
                if (intent.getAction().equals(Actions.CANCEL_ORDER_ERROR)) {
                    loader.dismiss();
                    DialogUtil.buildOkDialog(DriverWaitingActivity.this, intent.getStringExtra(IntentsExtrasNames.GET_DATA_ERROR_MSG),
                            getString(R.string.label_attention));
                }
            }
        };

        filter = new IntentFilter();

        filter.addAction(Actions.ON_ORDER_STATUS_CHANGED);
        filter.addAction(Actions.ORDER_WAS_CANCELED);
        filter.addAction(Actions.CANCEL_ORDER_ERROR);
        filter.addAction(Actions.CANCEL_ORDER_SUCCESS);

        registerReceiver(receiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
