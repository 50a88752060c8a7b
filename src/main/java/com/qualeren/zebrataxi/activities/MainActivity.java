package com.qualeren.zebrataxi.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.ScreenTypes;
import com.qualeren.zebrataxi.adapter.ExAdapter;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.DrawerItem;
import com.qualeren.zebrataxi.ui.ExActivity;

/**
 * Main screen: a navigation drawer over the pages of ScreenTypes.list(). Opens on the map, on the
 * current orders with NEED_CHECK_PAGE, or on the favorites in pick mode with the GET_FAVORITE
 * action.
 */
public class MainActivity extends ExActivity {

    public static final String NEED_CHECK_PAGE = "intent_extra_need_check_page";

    private static MainActivity instance;

    private NavigationDrawer navigationDrawer;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        navigationDrawer = new NavigationDrawer();
        openStartPage();

        // The drawer opens by itself until the user has seen it once.
        if (!Storage.getInstance().isUserLearnedDrawer()) {
            navigationDrawer.drawerLayout.openDrawer(navigationDrawer.drawerList);
            Storage.getInstance().setUserLearnedDrawer(true);
            Storage.getInstance().savePreferences();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openStartPage();
    }

    private void openStartPage() {
        DrawerItem page = DrawerItem.MAP;
        if (Actions.GET_FAVORITE.equals(getIntent().getAction())) {
            page = DrawerItem.FAVORITES;
        } else if (getIntent().getBooleanExtra(NEED_CHECK_PAGE, false)) {
            page = DrawerItem.ORDERS;
        }
        navigationDrawer.selectItemByPosition(ScreenTypes.list().indexOf(page));
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    /**
     * The newest last known location of the enabled providers, or null when there is none.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        return location;
    }

    public NavigationDrawer getNavigationDrawer() {
        return navigationDrawer;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        navigationDrawer.drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (navigationDrawer.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Owns the drawer and its list; choosing an item shows that item's fragment.
     */
    public class NavigationDrawer {
        private DrawerLayout drawerLayout;
        private ListView drawerList;
        private ActionBarDrawerToggle drawerToggle;

        private NavigationDrawer() {
            drawerLayout = (DrawerLayout) findViewById(R.id.am_drawer_layout);
            drawerList = (ListView) findViewById(R.id.am_drawer_list);
            drawerList.setAdapter(new ExAdapter(MainActivity.this, ScreenTypes.list()));
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectItemByPosition(position);
                }
            });

            drawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout,
                    R.string.label_drawer_open, R.string.label_drawer_close);
            drawerLayout.setDrawerListener(drawerToggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        public void selectItemByPosition(int position) {
            DrawerItem item = ScreenTypes.list().get(position);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.am_content, item.getFragment())
                    .commit();
            drawerList.setItemChecked(position, true);
            setTitle(item.getTitle());
            drawerLayout.closeDrawer(drawerList);
        }
    }
}
