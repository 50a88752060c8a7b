/*
 * Binds a City to the simple one-line list item by writing its name into the text view; the object
 * passed in must be a City, or the cast fails.
 */
package com.qualeren.zebrataxi.binders;

import android.view.View;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.models.City;
import com.qualeren.zebrataxi.ui.ExTextView;

public class CityViewBinder implements ViewBinder.IViewBinder {

    @Override
    public int getLayoutId() {
        return R.layout.list_item_simple;
    }

    @Override
    public void buildView(View view, Object object) {
        City city = (City) object;
        ExTextView text = (ExTextView) view.findViewById(R.id.lis_item_text);
        text.setText(city.getName());
    }
}
