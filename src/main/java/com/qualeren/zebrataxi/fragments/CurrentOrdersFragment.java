/*
 * Shows the signed-in user's current taxi orders as a list, or a centered label when none remain.
 * Each resume registers a broadcast receiver for the success and error actions of the
 * current-orders request, then asks the app object to fetch the list. The receiver hides the
 * progress indicator and routes to the success or error handler. The success handler drops
 * canceled and rated orders from the app's list and then shows either the label or a fresh adapter
 * over that list. Tapping a row opens a waiting, rating or order screen chosen by the order's
 * status, passing its order id.
 */
package com.qualeren.zebrataxi.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.activities.DriverWaitingActivity;
import com.qualeren.zebrataxi.activities.OrderActivity;
import com.qualeren.zebrataxi.activities.RateActivity;
import com.qualeren.zebrataxi.adapter.ExAdapter;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.constsets.OrderStatus;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.ui.ExFragment;
import com.qualeren.zebrataxi.ui.ExTextView;
import com.qualeren.zebrataxi.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class CurrentOrdersFragment extends ExFragment {

    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
    private ListView ordersListView;
    /**
     * Rebuilt by showListView on each successful load and null until the first list is shown,
     * which is why onResume and the null-list branch check it.
     */
    private ExAdapter adapter;
    /**
     * Root inflated in onCreateView; showPlugText and showListView look up fco_root and the list
     * inside it, so neither may run before onCreateView.
     */
    private View view;
    /**
     * The empty-list label currently attached to fco_root, kept so the next showPlugText or
     * showListView can remove exactly that view.
     */
    private LinearLayout plugLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Запросить список текущих заказов, если пользователь авторизован
     */
    private void requestCurrentOrders() {
        // Without authorization no request is sent and the progress indicator is not turned on;
        // only a notice dialog appears.
        if (Storage.getInstance().isUserAuthorized()) {
            // The result comes back as a broadcast handled by the receiver from initRecievers,
            // which also turns the progress indicator off.
            getApp().requestCurrentOrdersList();
            ((ExActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } else {
            DialogUtil.buildOkDialog(getActivity(), getString(R.string.label_you_are_not_auth), getString(R.string.label_attention));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before the request goes out so its success or error broadcast
        // can be caught; onPause unregisters it, so each resume creates a new one.
        initRecievers();
        requestCurrentOrders();
        // Redraws the adapter from the previous visit with whatever the app's list holds now,
        // before the new result arrives.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Filters and redraws once more from the current list before the receiver is dropped, so
        // canceled and rated orders are cleared on the way out.
        onCurrentOrdersRecieveSuccess();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void initRecievers() {
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts can arrive while the fragment is detached, when getActivity gives no
                // activity, so nothing is done then.
                if (isAdded()) {
                    ((ExActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                    String action = intent.getAction();
                    // The filter admits only these two actions, so at most one of the two branches
                    // runs per broadcast.
                    if (action.equals(Actions.CURRENT_ORDERS_LIST_RECIEVE_SUCCESS)) onCurrentOrdersRecieveSuccess();
                    if (action.equals(Actions.CURRENT_ORDERS_LIST_RECIEVE_ERROR)) onCurrentOrdersRecieveError(intent.getStringExtra(IntentsExtrasNames.GET_DATA_ERROR_MSG));
                }
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.addAction(Actions.CURRENT_ORDERS_LIST_RECIEVE_SUCCESS);
        intentFilter.addAction(Actions.CURRENT_ORDERS_LIST_RECIEVE_ERROR);

        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private void onCurrentOrdersRecieveSuccess() {
        // Отсеять оценённые и отменённые
        if (getApp().getCurrentOrdersList() != null) {
            // Matches are gathered first and removed after the loop, since removing inside the
            // for-each would throw ConcurrentModificationException.
            List<Order> finishedOrders = new ArrayList<Order>();
            for (Order order : getApp().getCurrentOrdersList()) {
                // Example: with statuses NEW, CANCELED and COMPLETED only the canceled order is
                // removed and two rows remain; with only CANCELED and RATED nothing remains and
                // the label is shown.
                if (order.getStatus().equals(OrderStatus.CANCELED) || order.getStatus().equals(OrderStatus.RATED)) {
                    finishedOrders.add(order);
                }
            }
            getApp().getCurrentOrdersList().removeAll(finishedOrders);

            // Если после удаления список оказался пустым, показать фоновую надпись
            if (getApp().getCurrentOrdersList().size() == 0) {
                showPlugText();
            } else {
                showListView();
            }
        } else {
            // With no list at all neither label nor list is rebuilt; an existing adapter is only
            // told its data is invalid.
            if (adapter!=null) adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * The message must equal one of the two resource strings exactly to count as an empty result
     * rather than an error.
     */
    private void onCurrentOrdersRecieveError(String errorMsg) {

        // Если не ошибка того, что список заказов пустой или ошибка отсутствия заказа с нужным нам статусом, то показать диалог с сообщением ошибки
        if (!errorMsg.equals(getString(R.string.orders_not_found_error)) && !errorMsg.equals(getString(R.string.order_not_found_error))) {
            DialogUtil.buildOkDialog(getActivity(), errorMsg, getString(R.string.label_error));
        } else {
            showPlugText();
        }
    }

    /**
     * Builds the empty-list label in code and puts it on fco_root in place of the one shown
     * before. It needs the view from onCreateView.
     */
    private void showPlugText() {
        LinearLayout dummyLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dummyLayout.setLayoutParams(params);
        ExTextView dummy = new ExTextView(getActivity());
        dummy.setLayoutParams(params);
        dummy.setGravity(Gravity.CENTER);
        dummy.setTextColor(getResources().getColor(R.color.dark_gray_text));
        // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
        // second time.
        dummy.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_regular));
        dummy.setText(getString(R.string.orders_not_found_error));
        dummyLayout.addView(dummy);
        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.fco_root);
        // Removing the previous label first keeps at most one label on the root across repeated
        // empty results.
        root.removeView(plugLayout);
        root.addView(plugLayout = dummyLayout);
    }

    private void showListView() {
        ((RelativeLayout) view.findViewById(R.id.fco_root)).removeView(plugLayout);
        ordersListView = (ListView) view.findViewById(R.id.fco_orders_list);
        // A new adapter wraps the app's list on each call, replacing the previous adapter.
        adapter = new ExAdapter(getActivity(), this.getApp().getCurrentOrdersList());
        ordersListView.setAdapter(adapter);

        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	
            	// The status is read from the adapter's item, while the order id is taken from the
            	// app's list at the same position.
            	Order order = (Order)adapterView.getItemAtPosition(position);

                Intent intent = new Intent();
              //  Если вернулся пустой список
                if (getApp().getCurrentOrdersList().isEmpty()) {
                    adapter.setDataList(getApp().getCurrentOrdersList());

                } else {
                    intent.putExtra(IntentsExtrasNames.ORDER_ID, getApp().getCurrentOrdersList().get(position).getOrderId());

                    // Routing example: a NEW or RESERVATION order opens DriverWaitingActivity,
                    // COMPLETED opens RateActivity, any other status opens OrderActivity.
                    if (order.getStatus().equals(OrderStatus.NEW)) intent.setClass(getActivity(), DriverWaitingActivity.class);
                    else if (order.getStatus().equals(OrderStatus.COMPLETED)) intent.setClass(getActivity(), RateActivity.class);
                    else if (order.getStatus().equals(OrderStatus.RESERVATION)) intent.setClass(getActivity(), DriverWaitingActivity.class);
                    else intent.setClass(getActivity(), OrderActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the list and label are filled later by the broadcast handlers, which rely
        // on this stored view.
        view = inflater.inflate(R.layout.fragment_current_orders, container, false);
        return view;
    }
}
