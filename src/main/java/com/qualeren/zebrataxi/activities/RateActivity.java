package com.qualeren.zebrataxi.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.response.Response;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.ui.ExEditText;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;
import com.qualeren.zebrataxi.utils.DialogUtil;

/**
 * Rates a completed order (intent_extra_order_id) with stars and a comment.
 */
public class RateActivity extends ExActivity {

    private int orderId;
    private RatingBar rating;
    private ExEditText comment;
    private Dialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        orderId = getIntent().getIntExtra(IntentsExtrasNames.ORDER_ID, 0);
        rating = (RatingBar) findViewById(R.id.ara_rating);
        comment = (ExEditText) findViewById(R.id.ara_comment);
        findViewById(R.id.ara_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRating();
            }
        });
    }

    private void sendRating() {
        loader = DialogUtil.buildProgressSpinnerDialog(this, getString(R.string.label_waiting));
        Apiutil.getInstance().setRating(this, (int) rating.getRating(), orderId, String.valueOf(comment.getText()),
                new Apiutil.InContextExecutor<Response>() {
            @Override
            public void onRequestError(AppException e) {
                loader.dismiss();
                DialogUtil.buildOkDialog(RateActivity.this, e.getLocalizedMessage(getResources()), getString(R.string.label_error));
            }

            @Override
            public void onRequestSuccess(Response result) {
                loader.dismiss();
                getApp().requestCurrentOrdersList();
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
