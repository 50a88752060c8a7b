/*
 * Binds a saved favorite ArrivalPoint to a list row that shows its address and, when present, its
 * name.
 */
package com.qualeren.zebrataxi.binders;

import android.view.View;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.ui.ExTextView;

public class FavoritesListViewBinder implements ViewBinder.IViewBinder {
    @Override
    public int getLayoutId() {
        return R.layout.favorites_list_item;
    }

    @Override
    public void buildView(View view, Object object) {
        ArrivalPoint point = (ArrivalPoint) object;
        ExTextView address = (ExTextView) view.findViewById(R.id.fli_address);
        address.setText(point.getAddress());
        ExTextView name = (ExTextView) view.findViewById(R.id.fli_name);
        // Both a null and an empty name hide the name line, so the row then shows only the
        // address.
        if (point.getName() != null && !point.getName().equals("")) {
            name.setText(point.getName());
        } else {
            name.setVisibility(View.GONE);
        }
    }
}
