package com.qualeren.zebrataxi.binders;

import android.view.View;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.models.Tariff;
import com.qualeren.zebrataxi.ui.ExTextView;

public class TariffViewBinder implements ViewBinder.IViewBinder{
    @Override
    public int getLayoutId() {
        // Shares the simple list layout with CityViewBinder; only the bound name differs.
        return R.layout.list_item_simple;
    }

    @Override
    public void buildView(View view, Object object) {
        Tariff tariff = (Tariff) object;
        ExTextView text = (ExTextView) view.findViewById(R.id.lis_item_text);
        text.setText(tariff.getName());
    }
}
