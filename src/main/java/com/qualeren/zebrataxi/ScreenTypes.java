/*
 * Keeps a fixed, ordered list of drawer items, filled once when the class loads and handed out to
 * callers.
 */
package com.qualeren.zebrataxi;

import com.qualeren.zebrataxi.models.DrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer items in the order they are shown.
 */
public class ScreenTypes {

    private static ArrayList<DrawerItem> list = new ArrayList<>();

    /**
     * Returns the shared list itself, not a copy, so a change by any caller affects every later
     * caller.
     */
    public static List<DrawerItem> list(){

        return list;
    }

    static {
        list.add(DrawerItem.CALL_TAXI);
        list.add(DrawerItem.ORDERS);
        list.add(DrawerItem.MAP);
        list.add(DrawerItem.FAVORITES);
        list.add(DrawerItem.INVITE_FRIENDS);
        list.add(DrawerItem.SETTINGS);
        list.add(DrawerItem.ABOUT);
    }
}
