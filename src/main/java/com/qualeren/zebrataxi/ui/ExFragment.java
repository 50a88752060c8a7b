/*
 * Fragment counterpart of ExActivity: its SpiceManager starts against the hosting activity in
 * onStart, is released in onStop and is exposed through recieveSpiceManager for Apiutil calls.
 */
package com.qualeren.zebrataxi.ui;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.qualeren.zebrataxi.api.CustomApiService;
import com.qualeren.zebrataxi.general.App;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.octo.android.robospice.SpiceManager;

import roboguice.util.temp.Ln;

public class ExFragment extends Fragment implements Apiutil.SpiceManagerReciever {
    protected SpiceManager spiceManager = new SpiceManager(CustomApiService.class);

    public SpiceManager recieveSpiceManager() {
        return spiceManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        Ln.getConfig().setLoggingLevel(Log.ERROR);
    }

    protected App getApp() {
        // getActivity returns null while the fragment is detached, so call this only while
        // attached.
        return (App) getActivity().getApplication();
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

}
