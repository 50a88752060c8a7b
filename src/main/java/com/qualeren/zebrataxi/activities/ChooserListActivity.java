/*
 * Shows a picker list of either tariffs or cities, chosen by a request code in the launching
 * intent, and returns the tapped position to the caller as an OK result. Picking a tariff, or a
 * city on first app start, returns at once. Otherwise a picked city is stored first. For an
 * authorized user it is then re-registered with the server before tariffs are reloaded; otherwise
 * tariffs are reloaded directly. Any server error puts back the previously stored city and shows
 * an error dialog. While choosing a city before startup dialogs have been shown, back and up
 * navigation are disabled so a choice must be made.
 */
package com.qualeren.zebrataxi.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.adapter.ExAdapter;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.constsets.RequestCodes;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.City;
import com.qualeren.zebrataxi.response.RegResponse;
import com.qualeren.zebrataxi.response.TariffsResponse;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;
import com.qualeren.zebrataxi.utils.DialogUtil;

public class ChooserListActivity extends ExActivity {

    private ListView listView;

    private ExAdapter adapter;

    private int whatToChoose;

    private Intent feedbackIntent;
    /**
     * City stored before this screen opened, used to roll back a failed switch; null if no listed
     * city matches the stored id.
     */
    private City oldCity;
    private Dialog loader;

    private int cityPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tariffs_list);
        int oldCityId = Storage.getInstance().getCityId();
        // Linear scan with no break, so if ids repeat the last match wins.
        for (City city : getApp().getCitiesList()) {
            if (city.getId() == oldCityId) {
                oldCity = city;
            }
        }

        // -1 when the extra is absent; a code matching neither branch below leaves the adapter
        // null.
        whatToChoose = getIntent().getIntExtra(IntentsExtrasNames.WHAT_TO_CHOOSE_ACTION, -1);
        feedbackIntent = new Intent();

        listView = (ListView) findViewById(R.id.acl_list);
        if (whatToChoose == RequestCodes.CHOOSE_TARIFFS) {
            adapter = new ExAdapter(this, getApp().getTariffs());
            setTitle(getString(R.string.label_choose_tariff));
        }
        if (whatToChoose == RequestCodes.CHOOSE_CITY) {
            adapter = new ExAdapter(this, getApp().getCitiesList());
            setTitle(getString(R.string.label_choose_city));
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (whatToChoose == RequestCodes.CHOOSE_TARIFFS) {
                    feedbackIntent.putExtra(IntentsExtrasNames.TARIFF_POSITION, position);
                    sendOkResult();
                }

                if (whatToChoose == RequestCodes.CHOOSE_CITY) {

                    feedbackIntent.putExtra(IntentsExtrasNames.CITY_POSITION, position);

                    // On first start nothing is stored here; only the position goes back to the
                    // caller.
                    if (Storage.getInstance().isFirstAppStart()) {
                        sendOkResult();
                    } else {
                        City city = getApp().getCitiesList().get(position);
                        // The new city is stored before any request, so the requests below run
                        // with it; both error handlers restore oldCity.
                        Storage.getInstance().setCity(city);

                        if (Storage.getInstance().isUserAuthorized()) {
                            changeCity();
                        } else {
                            // The spinner must exist before getTariffs, whose callbacks dismiss
                            // it.
                            loader = DialogUtil.buildProgressSpinnerDialog(ChooserListActivity.this, getString(R.string.label_waiting));
                            getTariffs();
                        }
                    }


                }

            }
        });

    }

    private void sendOkResult() {
        setResult(RESULT_OK, feedbackIntent);
        finish();
    }

    /**
     * Re-registers the authorized user with an empty first argument, then chains into getTariffs
     * on success; the spinner opened here stays up until getTariffs finishes.
     */
    private void changeCity() {
        loader = DialogUtil.buildProgressSpinnerDialog(ChooserListActivity.this, getString(R.string.label_waiting));
        Apiutil.getInstance().regUser(this, "", true, new Apiutil.InContextExecutor<RegResponse>() {
            @Override
            public void onRequestError(AppException e) {
                Storage.getInstance().setCity(oldCity);
                loader.dismiss();
                DialogUtil.buildOkDialog(ChooserListActivity.this, e.getLocalizedMessage(getResources()), getString(R.string.label_error));
            }

            @Override
            public void onRequestSuccess(RegResponse response) {
                getTariffs();
            }
        });
    }

    /**
     * Loads tariffs for the stored city, saves them in the app and returns OK; expects loader to
     * be set by the caller.
     */
    private void getTariffs() {
        Apiutil.getInstance().getTariffs(this, new Apiutil.InContextExecutor<TariffsResponse>() {
            @Override
            public void onRequestError(AppException e) {
                Storage.getInstance().setCity(oldCity);
                loader.dismiss();
                DialogUtil.buildOkDialog(ChooserListActivity.this, e.getLocalizedMessage(getResources()), getString(R.string.label_error));
            }

            @Override
            public void onRequestSuccess(TariffsResponse tariffsResponse) {
                getApp().setTariffs(tariffsResponse.getTariffs());
                loader.dismiss();
                sendOkResult();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The up button is shown except when picking a city before startup dialogs were shown.
        if (whatToChoose != RequestCodes.CHOOSE_CITY || Storage.getInstance().isStartupDialogsShown()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Falls through to super after handling home, so the result is whatever super
                // returns.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Swallows back while the city choice is mandatory, matching the up-button rule.
        if (whatToChoose != RequestCodes.CHOOSE_CITY || Storage.getInstance().isStartupDialogsShown()) {
            super.onBackPressed();
        }
    }
}
