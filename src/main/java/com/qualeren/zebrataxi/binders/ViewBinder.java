/*
 * Picks the binder that supplies the layout and fills the views for a list item by testing the
 * item's runtime type against five model classes.
 */
package com.qualeren.zebrataxi.binders;

import android.view.View;

import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.models.City;
import com.qualeren.zebrataxi.models.DrawerItem;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.models.Tariff;

public class ViewBinder {

    private IViewBinder binder;

    /**
     * Creates a new binder on each matching call and stores it in the field. When no type matches,
     * the binder from the previous call is returned, or null if none has matched yet.
     */
    public IViewBinder getBinder(Object object) {
        if (object instanceof DrawerItem) {
            binder = new DrawerListViewBinder();
        }
        if (object instanceof Order) {
            binder = new CurrentOrdersViewBinder();
        }
        if (object instanceof Tariff) {
            binder = new TariffViewBinder();
        }
        if(object instanceof City) {
            binder = new CityViewBinder();
        }
        if(object instanceof ArrivalPoint) {
            binder = new FavoritesListViewBinder();
        }
        return binder;
    }

    public interface IViewBinder {
        int getLayoutId();
        void buildView(View view, Object object);
    }

}
