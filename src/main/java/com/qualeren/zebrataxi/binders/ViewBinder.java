package com.qualeren.zebrataxi.binders;

import android.view.View;

import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.models.City;
import com.qualeren.zebrataxi.models.DrawerItem;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.models.Tariff;

public class ViewBinder {

    private IViewBinder iface;

    /**
     * The checks are separate ifs, so the last matching type wins. An unmatched object returns the
     * previous binder, or null on the first call.
     */
    public IViewBinder getBinder(Object object) {
        if (object instanceof DrawerItem) {
            iface = new DrawerListViewBinder();
        }
        if (object instanceof Order) {
            iface = new CurrentOrdersViewBinder();
        }
        if (object instanceof Tariff) {
            iface = new TariffViewBinder();
        }
        if(object instanceof City) {
            iface = new CityViewBinder();
        }
        if(object instanceof ArrivalPoint) {
            iface = new FavoritesListViewBinder();
        }
        return iface;
    }

    public interface IViewBinder {
        int getLayoutId();
        void buildView(View view, Object object);
    }

}
