/*
 * Builds the taxi order form as one ListView: the header shows the departure point, the rows are
 * stop points from PointsAdapter, and the footer holds tariff, preorder time, cost and the call
 * button. The form reads and writes the main order kept in the Storage singleton, and every
 * adapter change rechecks the points and refetches the cost. The call button is enabled only once
 * every point has a real region. If the user is authorized, a tap sends the order, records its id,
 * updates the app's current orders list, starts status checking and opens the driver waiting
 * screen. A broadcast receiver, registered in onResume and unregistered in onPause, reacts to
 * set-order and current-orders results.
 */
package com.qualeren.zebrataxi.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.activities.ChooserListActivity;
import com.qualeren.zebrataxi.activities.DriverWaitingActivity;
import com.qualeren.zebrataxi.activities.PointChooseActivity;
import com.qualeren.zebrataxi.activities.RegisterActivity;
import com.qualeren.zebrataxi.adapter.PointsAdapter;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.constsets.RequestCodes;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.models.Tariff;
import com.qualeren.zebrataxi.response.GetOrderCostResponse;
import com.qualeren.zebrataxi.response.SetOrderResponse;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.ui.ExButton;
import com.qualeren.zebrataxi.ui.ExDatePickerDialog;
import com.qualeren.zebrataxi.ui.ExFragment;
import com.qualeren.zebrataxi.ui.ExTextView;
import com.qualeren.zebrataxi.ui.ExTimePickerDialog;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;
import com.qualeren.zebrataxi.utils.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class CallTaxiFragment extends ExFragment implements View.OnClickListener {

    private static final String LOG_TAG = "CallTaxiFragment";
    private LayoutInflater mInflater;
    private View mainView;
    private ListView mActionsListView;
    private PointsAdapter adapter;
    private View headerView;
    private ExTextView fromAddress;
    private ExTextView fromName;
    private ExTextView preorderTime;
    private ExButton sendOrderBtn;
    private ExTextView costText;
    /**
     * Construction-time date and time seed the picker defaults below; the pickers overwrite these
     * fields, so reopening the pickers starts from the last choice.
     */
    private Calendar calendar = Calendar.getInstance();
    private int mYear = calendar.get(Calendar.YEAR);
    private int mMonth = calendar.get(Calendar.MONTH);
    private int mDay = calendar.get(Calendar.DAY_OF_MONTH);
    private int mHour = calendar.get(Calendar.HOUR_OF_DAY);
    private int mMinute = calendar.get(Calendar.MINUTE);
    private View footerView;
    private Order order;
    private SimpleDateFormat format;
    private BroadcastReceiver broadcastReceiver;
    private Dialog loaderDialog;
    private IntentFilter intentFilter;
    /**
     * -1 means no order id is known yet; onCurrentOrdersReceiveSuccess then falls back to the main
     * order's own id.
     */
    private int orderId = -1;
    private boolean isDriverWaitingActivityShown = false;

    ExDatePickerDialog datePickerDialog;
    ExTimePickerDialog timePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // drawListView runs here, before onResume, because onResume relies on adapter, footerView,
        // sendOrderBtn and costText, which it creates.
        mInflater = inflater;
        mainView = inflater.inflate(R.layout.fragment_call_taxi, container, false);

        headerView = mInflater.inflate(R.layout.fct_list_header, null);
        footerView = mInflater.inflate(R.layout.fct_list_footer, null);

        drawListView();

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The order is re-read on every resume because onCurrentOrdersReceiveSuccess clears the
        // stored main order and asks the app to build a new one.
        order = Storage.getInstance().getMainOrder();
        // A new receiver is created on each resume, so the receiver that onPause unregisters is
        // always the one registered here.
        initReceivers();
        checkPoints();
        showOrderCost();
        if (fromAddress != null && fromName != null) {
            fromAddress.setText(Storage.getInstance().getMainOrder().getDeparturePoint().getAddress());
            fromName.setText(Storage.getInstance().getMainOrder().getDeparturePoint().getInfo());
        }
        ((ExTextView) footerView.findViewById(R.id.fct_tariff)).setText(order.getTariff().getName());

        // Resetting the list and notifying also fires the data set observer, which repeats
        // checkPoints and showOrderCost.
        adapter.setPointsList(Storage.getInstance().getMainOrder().getPoints());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private boolean canUserSetOrder = false;
    /**
     * The loop stops at the first point whose region is "-1", so the result is true only if every
     * point has another region. For regions "5", "-1", "7" it ends false at the second point. With
     * no points the flag keeps its previous value.
     */
    private void checkPoints() {
        for (ArrivalPoint ap : order.getAllPoints()) {
            if (ap.getRegion().equals("-1")) {
                canUserSetOrder = false;
                break;
            } else {
                canUserSetOrder = true;
            }
        }
        sendOrderBtn.setEnabled(canUserSetOrder);
    }

    private boolean isDayCurrent = true;
    private void showOrderCost() {
        // The cost is requested only when all points are set and the fragment is attached;
        // otherwise the cost field shows a prompt to fill in all data.
        if (canUserSetOrder && isAdded()) {
            ((ExActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
            // The request sends the tariff id and the preorder timestamp. The progress indicator
            // shown here is turned off in both callbacks.
            Apiutil.getInstance().getOrderCost(this, Storage.getInstance().getMainOrder().getTariff().getId(),
                    Storage.getInstance().getMainOrder().getPreorderTimeStamp(),
                    new Apiutil.InContextExecutor<GetOrderCostResponse>() {
                @Override
                public void onRequestError(AppException exception) {
                    ((ExActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                    costText.setText(exception.getLocalizedMessage(getResources()));
                }

                @Override
                public void onRequestSuccess(GetOrderCostResponse response) {
                    ((ExActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                    // The cost is stored on the main order as well as shown.
                    Storage.getInstance().getMainOrder().setCost(response.getCost());
                    costText.setText(response.getCost());
                }
            });
        } else {
            costText.setText(getString(R.string.label_set_all_data));
        }
    }

    private void initReceivers() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any of the four broadcasts means the pending request has answered, so the
                // spinner is dismissed first.
                if (loaderDialog != null) {
                    loaderDialog.dismiss();
                }

                if (intent.getAction().equals(Actions.SET_ORDER_SUCCESS)) {
                    // The id from a successful set-order broadcast is kept for the driver waiting
                    // screen.
                    orderId = intent.getIntExtra(IntentsExtrasNames.ORDER_ID, -1);
                }

                // The waiting screen is opened only while the fragment is attached and the flag
                // says it is not already shown.
                if (intent.getAction().equals(Actions.CURRENT_ORDERS_LIST_RECIEVE_SUCCESS) && isAdded() && !isDriverWaitingActivityShown) {
                    onCurrentOrdersReceiveSuccess();
                }

                if ((intent.getAction().equals(Actions.CURRENT_ORDERS_LIST_RECIEVE_ERROR) || intent.getAction().equals(Actions.SET_ORDER_ERROR)) && isAdded()){
                    onCurrentOrdersReceiveError(intent.getStringExtra(IntentsExtrasNames.GET_DATA_ERROR_MSG));
                }
            }
        };
        intentFilter = new IntentFilter();
        intentFilter.addAction(Actions.CURRENT_ORDERS_LIST_RECIEVE_SUCCESS);
        intentFilter.addAction(Actions.CURRENT_ORDERS_LIST_RECIEVE_ERROR);
        intentFilter.addAction(Actions.SET_ORDER_SUCCESS);
        intentFilter.addAction(Actions.SET_ORDER_ERROR);

        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private void onCurrentOrdersReceiveSuccess() {
        Intent driverWaitingActivityIntent = new Intent(getActivity(), DriverWaitingActivity.class);

        // If no id came from a broadcast or a response, the id falls back to the one on the main
        // order.
        if (orderId == -1) {
            orderId = Storage.getInstance().getMainOrder().getOrderId();
        }

        driverWaitingActivityIntent.putExtra(IntentsExtrasNames.ORDER_ID, orderId);
        // The main order is cleared and rebuilt before navigating, so the next resume shows an
        // empty form.
        Storage.getInstance().setMainOrder(null);
        getApp().initOrder();
        startActivity(driverWaitingActivityIntent);
    }

    private void onCurrentOrdersReceiveError(String errorMsg) {
        if (loaderDialog != null) {
            loaderDialog.dismiss();
        }

        // Shows an OK dialog with the given message and a generic error title; the set-order path
        // and the receiver both use it.
        DialogUtil.buildOkDialog(getActivity(), errorMsg, getString(R.string.label_error));
    }

    private void drawListView () {
        mActionsListView = (ListView) mainView.findViewById(R.id.fct_action_list);

        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        mActionsListView.addHeaderView(prepareListHeader(headerView));
        mActionsListView.addFooterView(prepareListFooter(footerView));

        adapter = new PointsAdapter(getActivity(), Storage.getInstance().getMainOrder().getPoints());

        // Both adding a stop and the resume refresh call notifyDataSetChanged, so the call button
        // state and the cost follow every change to the points.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkPoints();
                showOrderCost();
            }
        });

        mActionsListView.setAdapter(adapter);
    }

    private View prepareListHeader(View header) {

        ImageView headerEdit = (ImageView) header.findViewById(R.id.fct_header_edit);

        // One intent, typed as the departure point chooser, is shared by the edit icon and the
        // whole header row, so tapping either one opens the same screen.
        final Intent intent = new Intent(getActivity(), PointChooseActivity.class);
        intent.putExtra(IntentsExtrasNames.POINT_CHOOSER_TYPE, RequestCodes.FROM_POINT);
        headerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });

        fromAddress = (ExTextView) header.findViewById(R.id.fct_dept_address);
        fromAddress.setText(Storage.getInstance().getMainOrder().getDeparturePoint().getAddress());

        fromName = (ExTextView) header.findViewById(R.id.fct_dept_name);
        fromName.setText(Storage.getInstance().getMainOrder().getDeparturePoint().getInfo());

        LinearLayout root = (LinearLayout) header.findViewById(R.id.fct_header_root_view);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });

        return header;
    }

    private View prepareListFooter(View footer) {
        Order order = Storage.getInstance().getMainOrder();

        // The first tariff in the app's list becomes the default each time the footer is built. If
        // the list is empty, an error dialog is shown and the order keeps whatever tariff it had,
        // which onResume still reads for the label.
        ListIterator<Tariff> tariffListIterator = getApp().getTariffs().listIterator();
        if (tariffListIterator.hasNext()) {
            Tariff tariff = tariffListIterator.next();
            order.setTariff(tariff);
        } else {
            DialogUtil.buildOkDialog(getActivity(), getString(R.string.tariff_not_found_error), getString(R.string.label_error));
        }

        // The pattern gives text such as "Mon, 5 Mar 14:30" in an English locale; the format is
        // reused by onTimeSet.
        format = new SimpleDateFormat("EEE, d MMM HH:mm", Locale.getDefault());
        preorderTime = (ExTextView) footer.findViewById(R.id.fct_time);
        // A stored time is shown only for a preorder that has a time set.
        if (order.isPreorder() && order.getPreorderTime() != null) {
            preorderTime.setText(format.format(order.getPreorderTime().getTime()));
        }

        RelativeLayout addPoint = (RelativeLayout) footer.findViewById(R.id.fct_add_stop_point);
        addPoint.setOnClickListener(this);
        sendOrderBtn = (ExButton) footer.findViewById(R.id.fct_action_call);
        sendOrderBtn.setOnClickListener(this);
         LinearLayout time = (LinearLayout) footer.findViewById(R.id.fct_time_section);
        time.setOnClickListener(this);
        footer.findViewById(R.id.fct_tariff_section).setOnClickListener(this);

        costText = (ExTextView) footer.findViewById(R.id.fct_cost);

        return footer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.CHOOSE_TARIFFS && data != null) {
            // The chooser returns an index into the app's tariff list, 0 if absent. The footer
            // label is refreshed by onResume, which runs after the result is delivered.
            int tariffPosition = data.getIntExtra(IntentsExtrasNames.TARIFF_POSITION, 0);
            Tariff tariff = getApp().getTariffs().get(tariffPosition);
            Storage.getInstance().getMainOrder().setTariff(tariff);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fct_add_stop_point:
                addNewStopPoint();
                break;
            case R.id.fct_time_section:
                showOrderTimeChooser();
                break;
            case R.id.fct_action_call:
                callTaxi();
                break;
            case R.id.fct_tariff_section:
                startActivityForResult(new Intent(getActivity(), ChooserListActivity.class).putExtra(IntentsExtrasNames.WHAT_TO_CHOOSE_ACTION, RequestCodes.CHOOSE_TARIFFS), RequestCodes.CHOOSE_TARIFFS);
                break;
        }
    }

    private void addNewStopPoint() {
        // The new stop is a placeholder with region "-1", so checkPoints disables calling until a
        // real destination is picked. Notifying the adapter runs that check.
        ArrivalPoint ap = new ArrivalPoint();
        ap.setStreet(getString(R.string.label_to));
        ap.setHouse("");
        ap.setName(getString(R.string.action_choose_dest));
        ap.setRegion("-1");

        Storage.getInstance().getMainOrder().getPoints().add(ap);
        adapter.notifyDataSetChanged();
    }

    private void callTaxi() {
        // An unauthorized user is sent to registration with a flag marking that an order is
        // waiting to be sent.
        if (Storage.getInstance().isUserAuthorized()) {
            // The spinner is dismissed by the receiver, the set-order success callback or the
            // error handler.
            loaderDialog = DialogUtil.buildProgressSpinnerDialog(getActivity(), getString(R.string.label_waiting));
            performSetMainOrder();
        } else {
            Intent intent = new Intent(getActivity(), RegisterActivity.class);
            intent.putExtra(IntentsExtrasNames.SEND_ORDER_ACTION, true);
            startActivity(intent);
        }
    }

    private Dialog.OnClickListener preorderActionListener = new Dialog.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped row's index in the list built by showOrderTimeChooser. Row 0
            // makes the order immediate: the calendar is reset to now and preorder is cleared
            // before the cost is refetched. Row 1 starts the date-then-time picker chain.
            if (which == 0) {
                calendar.setTimeInMillis(System.currentTimeMillis());
                order.setPreorder(false);
                order.setPreorderTime(calendar);
                preorderTime.setText("Сейчас");
                showOrderCost();
            }

            if (which == 1) {
                showDatePickerDialog();
            }
        }
    };

    private void showOrderTimeChooser() {
        AlertDialog.Builder preorderDialog = new AlertDialog.Builder(getActivity());

        List<String> data = new ArrayList<>();
        data.add("Сейчас");
        data.add("Выбрать дату");

        preorderDialog.setTitle(getString(R.string.label_date_pick));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_simple, data);
        preorderDialog.setAdapter(adapter, preorderActionListener);
        preorderDialog.create().show();
    }

    private void showDatePickerDialog() {
        datePickerDialog = new ExDatePickerDialog(getActivity(), onDateSetListener, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    private void showTimePickerDialog(boolean isDayCurrent) {

        timePickerDialog = new ExTimePickerDialog(getActivity(), onTimeSetListener, mHour, mMinute, true);
        timePickerDialog.setIsDayCurrent(isDayCurrent);
        timePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int mon, int day) {
            // The handler acts only while the picker view is shown, so a callback that arrives
            // when the picker is not visible changes nothing.
            if(datePicker.isShown())
            {
                mYear = year;
                mMonth = mon;
                mDay = day;

                // The time picker is told whether the chosen date is today, using the date
                // dialog's own check.
                showTimePickerDialog(datePickerDialog.isChosenDateCurrent());
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;

            // DatePicker months are zero-based like Calendar's, so picking 5 March at 14:30
            // arrives as mon=2 and sets (year, 2, 5, 14, 30). Seconds and milliseconds keep the
            // calendar's earlier values.
            calendar.set(mYear, mMonth, mDay, mHour, mMinute);

            order.setPreorder(true);
            // The same shared calendar instance is passed to the order and is also reused by the
            // "now" option.
            order.setPreorderTime(calendar);
            preorderTime.setText(format.format(order.getPreorderTime().getTime()));

            showOrderCost();
        }
    };

    public void performSetMainOrder() {
        Apiutil.getInstance().setOrder(this, new Apiutil.InContextExecutor<SetOrderResponse>() {
            @Override
            public void onRequestError(AppException exception) {
                // Errors go through the same dialog path as the error broadcasts.
                onCurrentOrdersReceiveError(exception.getLocalizedMessage());
            }

            @Override
            public void onRequestSuccess(SetOrderResponse response) {
                if (loaderDialog != null) {
                    loaderDialog.dismiss();
                }

                orderId = response.getOrder().getOrderId();
                Storage.getInstance().getMainOrder().setOrderId(orderId);
                // Any existing entry with the same id is removed before the response's order is
                // added, so the current orders list does not hold two entries for one order.
                Order newOrder = getApp().findOrderById(orderId);

                if (newOrder != null) {
                    getApp().getCurrentOrdersList().remove(newOrder);
                }

                getApp().getCurrentOrdersList().add(response.getOrder());

                Log.d(LOG_TAG, "run service from " + LOG_TAG);
                // Status checking starts after the list is updated, and navigation to the waiting
                // screen happens only if the fragment is still attached.
                getApp().startStatusCheck();

                if (isAdded()) {
                    onCurrentOrdersReceiveSuccess();
                }
            }
        });
    }
}
