/*
 * Fills a navigation drawer row from a DrawerItem, putting its icon resource into the image view
 * and its title into the text view.
 */
package com.qualeren.zebrataxi.binders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.models.DrawerItem;

public class DrawerListViewBinder implements ViewBinder.IViewBinder {
    @Override
    public int getLayoutId() {
        return R.layout.drawer_item;
    }

    /**
     * Expects a DrawerItem; any other type fails at the cast, and getIcon is used as a drawable
     * resource id.
     */
    @Override
    public void buildView(View view, Object object) {
        DrawerItem item = (DrawerItem) object;
        ImageView icon = (ImageView) view.findViewById(R.id.di_icon);
        icon.setImageResource(item.getIcon());
        TextView text = (TextView) view.findViewById(R.id.di_text);
        text.setText(item.getTitle());
    }
}
