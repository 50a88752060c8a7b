/*
 * Shows one saved favorite address, chosen by list position from the intent, with buttons to save
 * it, delete it or leave. Tapping the address or name opens SearchAddressActivity in edit mode for
 * that favorite and closes this screen. Save and delete each show a spinner and call the server.
 * On success they ask the app to reload the favorites list and finish; on failure they show the
 * error and stay. If no position is given, an error dialog appears and none of the controls are
 * wired.
 */
package com.qualeren.zebrataxi.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.response.Response;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.ui.ExButton;
import com.qualeren.zebrataxi.ui.ExTextView;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;
import com.qualeren.zebrataxi.utils.DialogUtil;

public class FavoriteActionsActivity extends ExActivity {


    private ExButton cancel;

    private ExButton save;

    private ExButton delete;

    private ExTextView address;

    private ExTextView name;

    private ArrivalPoint favPoint;

    private LinearLayout nameSection;

    private Dialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_actions);

        // -1 when the extra is absent, which leaves favPoint null.
        int favPosition = getIntent().getIntExtra(IntentsExtrasNames.FAVORITE_POSITION, -1);

        if (favPosition != -1) {
            favPoint = getApp().getFavoritesList().get(favPosition);
        }

        if (favPoint != null) {
            prepareLayout();
        } else {
            // The layout is already shown, but no listeners are set, so its buttons do nothing.
            DialogUtil.buildOkDialog(this, getString(R.string.no_data_error), getString(R.string.label_error));
        }
    }

    private void prepareLayout() {


        // One listener serves all five views, dispatching on view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.afa_save:

                        saveFavorite();

                        break;
                    case R.id.afa_cancel:
                        onBackPressed();
                        break;
                    case R.id.afa_delete:
                        deleteFavorite();
                        break;
                    // Both fields lead to the same edit flow, keyed by the favorite's server id
                    // rather than its list position.
                    case R.id.afa_address_field:
                    case R.id.afa_name_field:
                        Intent intent = new Intent(FavoriteActionsActivity.this, SearchAddressActivity.class);
                        intent.setAction(Actions.EDIT_FAVORITE);
                        intent.putExtra(IntentsExtrasNames.FAVORITE_ID, favPoint.getFavoriteId());
                        startActivity(intent);
                        // This screen closes, so returning from the search screen does not come
                        // back here.
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        cancel = (ExButton) findViewById(R.id.afa_cancel);
        cancel.setOnClickListener(listener);

        save = (ExButton) findViewById(R.id.afa_save);
        save.setOnClickListener(listener);

        delete = (ExButton) findViewById(R.id.afa_delete);
        delete.setOnClickListener(listener);

        address = (ExTextView) findViewById(R.id.afa_address_field);
        address.setText(favPoint.getAddress());
        address.setOnClickListener(listener);

        nameSection = (LinearLayout) findViewById(R.id.afa_name_section);

        name = (ExTextView) findViewById(R.id.afa_name_field);
        name.setOnClickListener(listener);
        // Only an exact empty name hides the name row; any other value, including null, goes to
        // setText.
        if ("".equals(favPoint.getName())) {
            nameSection.setVisibility(View.GONE);
        } else {
            name.setText(favPoint.getName());
        }

    }

    /**
     * Sends favPoint as currently held; nothing on this screen edits it, so changes come only
     * through the edit flow.
     */
    private void saveFavorite() {
        loader = DialogUtil.buildProgressSpinnerDialog(FavoriteActionsActivity.this, getString(R.string.label_waiting));
        Apiutil.getInstance().updateFavorite(this, favPoint, new Apiutil.InContextExecutor<Response>() {
            @Override
            public void onRequestError(AppException e) {
                loader.dismiss();
                DialogUtil.buildOkDialog(FavoriteActionsActivity.this, e.getLocalizedMessage(getResources()), getString(R.string.label_error));
            }

            @Override
            public void onRequestSuccess(Response result) {
                if (loader != null) {
                    loader.dismiss();
                }
                // Asks the app to refetch the favorites list before closing.
                getApp().requestFavoritesList();
                finish();
            }
        });
    }


    private void deleteFavorite() {
        loader = DialogUtil.buildProgressSpinnerDialog(this, getString(R.string.label_waiting));
        // Deletes by favorite id, not by list position, so the list's order does not affect which
        // entry is removed.
        Apiutil.getInstance().deleteFavorite(this, favPoint.getFavoriteId(), new Apiutil.InContextExecutor<Response>() {
            @Override
            public void onRequestError(AppException e) {
                loader.dismiss();
                DialogUtil.buildOkDialog(FavoriteActionsActivity.this, e.getLocalizedMessage(getResources()), getString(R.string.label_error));
            }

            @Override
            public void onRequestSuccess(Response result) {
                if (loader != null) {
                    loader.dismiss();
                }
                // Same refresh-and-close path as a successful save.
                getApp().requestFavoritesList();
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The up arrow is always shown on this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After handling home, the item still goes to super, whose return value is used.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
