/*
 * Base activity that ties a RoboSpice SpiceManager to the screen's start and stop cycle and hands
 * it out through recieveSpiceManager, so Apiutil requests made by subclasses run on a manager
 * bound to this activity. onCreate also turns on the indeterminate progress feature and sets the
 * action bar title to App.MAIN_TYPEFACE.
 */
package com.qualeren.zebrataxi.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.api.CustomApiService;
import com.qualeren.zebrataxi.general.App;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.octo.android.robospice.SpiceManager;

import roboguice.util.temp.Ln;

public class ExActivity extends ActionBarActivity implements Apiutil.SpiceManagerReciever {
    protected SpiceManager spiceManager = new SpiceManager(CustomApiService.class);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content view is set, so subclasses have to
        // call super.onCreate before setContentView.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (getSupportActionBar() != null) {
            actionBarSetup();
        }
    }

    private void actionBarSetup() {
        int titleId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // getIdentifier returns 0 when the platform has no id of that name, and the titleId >
            // 0 check below skips the restyling in that case.
            titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        } else {
            titleId = R.id.action_bar_title;
        }
        if (titleId > 0) {
            TextView actionBarTitle = (TextView) findViewById(titleId);
            if (actionBarTitle != null) {
                actionBarTitle.setTypeface(App.MAIN_TYPEFACE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(this);
        // Limits Ln logging to errors, and this is applied again on every start.
        Ln.getConfig().setLoggingLevel(Log.ERROR);
        // Hides the spinner that the onCreate window feature allows, each time the screen starts.
        setSupportProgressBarIndeterminateVisibility(false);
    }

    protected App getApp() {
        return (App) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApp().reinit();
    }

    @Override
    public void onStop() {
        // Releases the manager before super.onStop, and onStart starts it again, so it runs only
        // between those two callbacks.
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public SpiceManager recieveSpiceManager() {
        return spiceManager;
    }
}
