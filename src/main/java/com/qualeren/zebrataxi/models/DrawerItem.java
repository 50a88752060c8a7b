/*
 * Fixed set of drawer menu entries, each pairing a position, a title string resource, an icon
 * drawable resource and the fragment it shows. The seven entries are static constants, so each
 * fragment instance is created once, when this class is first loaded, and every caller asking the
 * same entry gets that same fragment object back. Positions run from 0 to 6 in declaration order.
 */
package com.qualeren.zebrataxi.models;

import android.support.v4.app.Fragment;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.fragments.AboutFragment;
import com.qualeren.zebrataxi.fragments.CallTaxiFragment;
import com.qualeren.zebrataxi.fragments.CurrentOrdersFragment;
import com.qualeren.zebrataxi.fragments.FavoritesFragment;
import com.qualeren.zebrataxi.fragments.InviteFriendsFragment;
import com.qualeren.zebrataxi.fragments.MapFragment;
import com.qualeren.zebrataxi.fragments.SettingsFragment;

public class DrawerItem {

    /**
     * Positions are given by hand and must stay unique and in sequence with the drawer order,
     * because nothing here checks them.
     */
    public static final DrawerItem CALL_TAXI = new DrawerItem(0, R.string.label_taxi_call, R.drawable.ic_phone, new CallTaxiFragment());
    public static final DrawerItem ORDERS = new DrawerItem(1, R.string.label_current_orders, R.drawable.ic_list, new CurrentOrdersFragment());
    public static final DrawerItem MAP = new DrawerItem(2, R.string.label_map, R.drawable.ic_map_dot_transp, new MapFragment());
    public static final DrawerItem FAVORITES = new DrawerItem(3, R.string.label_favorites, R.drawable.ic_star, new FavoritesFragment());
    public static final DrawerItem INVITE_FRIENDS = new DrawerItem(4, R.string.label_invite_friends, R.drawable.ic_man, new InviteFriendsFragment());
    public static final DrawerItem SETTINGS = new DrawerItem(5, R.string.label_settings, R.drawable.ic_gear, new SettingsFragment());
    public static final DrawerItem ABOUT = new DrawerItem(6, R.string.label_about, R.drawable.ic_exclamation_mark, new AboutFragment());

    /**
     * Index of the entry in the drawer list, not a resource id.
     */
    private int position;
    /**
     * title and icon hold Android resource ids, not text or images, and must be resolved through a
     * Context before display.
     */
    private int title;
    private int icon;
    private Fragment fragment;

    /**
     * The argument order is position, title, icon, fragment; title and icon are both int, so
     * swapping them compiles without error.
     */
    public DrawerItem (int pos, int title, int icon, Fragment fragment) {
        this.title = title;
        this.icon = icon;
        this.position = pos;
        this.fragment = fragment;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getPosition() {
        return position;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
