package com.qualeren.zebrataxi.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.constsets.OrderStatus;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.models.Driver;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.response.GetDriverLocationResponse;
import com.qualeren.zebrataxi.response.GetDriverResponse;
import com.qualeren.zebrataxi.response.GetOrderResponse;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.ui.ExTextView;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;
import com.qualeren.zebrataxi.utils.DialogUtil;
import com.qualeren.zebrataxi.utils.MapUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Shows one order (intent_extra_order_id): status, route, time, cost, and its driver with the
 * driver's position on the map. Refreshed on the status broadcasts of OrderCheckerService; a
 * completed order goes on to RateActivity.
 */
public class OrderActivity extends ExActivity {

    private int orderId;
    private Order order;
    private MapUtil map;
    private OverlayItem driverItem;
    private ExTextView status, from, to, time, cost, driverInfo;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        orderId = getIntent().getIntExtra(IntentsExtrasNames.ORDER_ID, 0);

        status = (ExTextView) findViewById(R.id.ao_status);
        from = (ExTextView) findViewById(R.id.ao_from);
        to = (ExTextView) findViewById(R.id.ao_to);
        time = (ExTextView) findViewById(R.id.ao_time);
        cost = (ExTextView) findViewById(R.id.ao_cost);
        driverInfo = (ExTextView) findViewById(R.id.ao_driver);

        map = new MapUtil(findViewById(R.id.ao_root));
        map.getMapController().setPositionAnimationTo(new GeoPoint(Storage.getInstance().getCityLat(),
                Storage.getInstance().getCityLon()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(IntentsExtrasNames.ORDER_ID, 0) == orderId) {
                    loadOrder();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Actions.ON_ORDER_STATUS_CHANGED);
        filter.addAction(Actions.ORDER_WAS_CANCELED);
        registerReceiver(receiver, filter);
        loadOrder();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * Takes the order from the current orders list, which OrderCheckerService keeps up to date,
     * or asks the server when the list does not hold it.
     */
    private void loadOrder() {
        order = getApp().findOrderById(orderId);
        if (order != null) {
            showOrder();
            return;
        }
        Apiutil.getInstance().getOrder(this, orderId, new Apiutil.InContextExecutor<GetOrderResponse>() {
            @Override
            public void onRequestError(AppException e) {
                DialogUtil.buildOkDialog(OrderActivity.this, e.getLocalizedMessage(getResources()), getString(R.string.label_error));
            }

            @Override
            public void onRequestSuccess(GetOrderResponse result) {
                order = result.getOrder();
                showOrder();
            }
        });
    }

    private void showOrder() {
        if (OrderStatus.COMPLETED.equals(order.getStatus())) {
            Intent intent = new Intent(this, RateActivity.class);
            intent.putExtra(IntentsExtrasNames.ORDER_ID, orderId);
            startActivity(intent);
            finish();
            return;
        }

        status.setText(OrderStatus.getLocaleName(order.getStatus()));
        from.setText(order.getDeparturePoint().getAddress());
        String route = "";
        for (ArrivalPoint point : order.getPoints()) {
            route += (route.isEmpty() ? "" : "\n") + point.getAddress();
        }
        to.setText(route);
        time.setText(new SimpleDateFormat("EEE, d MMM HH:mm", Locale.getDefault()).format(order.getPreorderTime().getTime()));
        cost.setText(order.getCost());

        // A driver is known from assignment until the trip ends.
        String orderStatus = order.getStatus();
        if (OrderStatus.ASSIGNED.equals(orderStatus) || OrderStatus.WAITING.equals(orderStatus)
                || OrderStatus.EXECUTION.equals(orderStatus)) {
            showDriver();
        }
    }

    private void showDriver() {
        Apiutil.getInstance().getDriver(this, orderId, new Apiutil.InContextExecutor<GetDriverResponse>() {
            @Override
            public void onRequestError(AppException e) {
                driverInfo.setText(e.getLocalizedMessage(getResources()));
            }

            @Override
            public void onRequestSuccess(GetDriverResponse result) {
                Driver driver = result.getDriver();
                String info = driver.getName() + "\n" + driver.getCar() + " " + driver.getCarNumber()
                        + "\n" + driver.getPhone();
                driverInfo.setText(info);
                showDriverLocation(driver.getName());
            }
        });
    }

    private void showDriverLocation(final String balloonText) {
        Apiutil.getInstance().getDriverLocation(this, orderId, new Apiutil.InContextExecutor<GetDriverLocationResponse>() {
            @Override
            public void onRequestError(AppException e) {
                DialogUtil.buildOkDialog(OrderActivity.this, e.getLocalizedMessage(getResources()), getString(R.string.label_error));
            }

            @Override
            public void onRequestSuccess(GetDriverLocationResponse result) {
                GeoPoint point = new GeoPoint(result.getPoint().getLat(), result.getPoint().getLon());
                if (driverItem != null) {
                    map.removeItem(driverItem);
                }
                driverItem = map.addMapItem(MapUtil.DRIVER_MARKER);
                driverItem.setGeoPoint(point);
                map.addBalloonToItem(balloonText, true, driverItem);
                map.getMapController().setPositionAnimationTo(point);
                map.redraw();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
