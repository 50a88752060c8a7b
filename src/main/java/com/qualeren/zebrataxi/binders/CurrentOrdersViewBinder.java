/*
 * Builds one row of the current orders list from an Order: the departure address and optional
 * name, one inflated view per destination point, and the preorder time. Destination views reuse
 * the point layouts, with their edit and delete icons hidden and clicks turned off, so they only
 * display data.
 */
package com.qualeren.zebrataxi.binders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.ui.ExTextView;

import java.text.SimpleDateFormat;

public class CurrentOrdersViewBinder implements ViewBinder.IViewBinder{
    @Override
    public int getLayoutId() {
        return R.layout.orders_list_item;
    }

    @Override
    public void buildView(View view, Object object) {
        Order order = (Order) object;
        ArrivalPoint deptPoint = order.getDeparturePoint();
        // The inflater comes from the row's own context, and the point views are inflated against
        // that context.
        LayoutInflater inflater = (LayoutInflater) view.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ExTextView from = (ExTextView) view.findViewById(R.id.oli_from_text);
        from.setText(deptPoint.getAddress());
        //додаємо додаткове місце подачі
        ExTextView fromName = (ExTextView) view.findViewById(R.id.oli_from_text_add);
        if (!"".equals(deptPoint.getName())) {
            fromName.setText(deptPoint.getName());
        } else {
            fromName.setVisibility(View.GONE);
        }
        //додаємо точки подачі
        LinearLayout pointsList = (LinearLayout) view.findViewById(R.id.oli_points_list);
        // Counter for the number label. It only advances in the multi-point branch, so three
        // points are labelled 1, 2 and 3, and a single point gets no number.
        int i = 1;
        for (ArrivalPoint destPt : order.getPoints()) {
            View destPoint;
            // A lone destination uses the plain point layout. Two or more use the numbered layout,
            // whose delete icon is hidden here.
            if (order.getPoints().size() <= 1) {
                destPoint = inflater.inflate(R.layout.arrival_point, pointsList, false);
            } else {
                destPoint = inflater.inflate(R.layout.arrival_point_count, pointsList, false);

                ImageView del = (ImageView) destPoint.findViewById(R.id.apc_delete);
                del.setVisibility(View.GONE);

                ExTextView count = (ExTextView) destPoint.findViewById(R.id.apc_count);
                count.setText(String.valueOf(i));
                i++;
            }
            // With clicks off and the row's solid color as background, each point acts as part of
            // the row rather than as a separate control.
            destPoint.setClickable(false);
            destPoint.setBackgroundColor(view.getSolidColor());

            ImageView edit = (ImageView) destPoint.findViewById(R.id.ap_edit);
            edit.setVisibility(View.GONE);

            ExTextView destAddress = (ExTextView) destPoint.findViewById(R.id.ap_dest_address);
            destAddress.setText(destPt.getAddress());

            ExTextView destNameAdd = (ExTextView) destPoint.findViewById(R.id.ap_dest_additional);
            // Only an exact empty string hides the extra name line; any other value is shown as
            // is.
            if (!"".equals(destPt.getName())) {
                destNameAdd.setText(destPt.getName());
            } else {
                destNameAdd.setVisibility(View.GONE);
            }
            // Points are appended in the order getPoints returns them.
            pointsList.addView(destPoint);
        }
        //обробляємо час подачі
        ExTextView time = (ExTextView) view.findViewById(R.id.oli_time);
        // The pattern gives abbreviated weekday, day, abbreviated month, four-digit year and
        // 24-hour time with seconds, with names in the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        time.setText(formatter.format(order.getPreorderTime().getTime()));
    }
}
