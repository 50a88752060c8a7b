/*
 * Provides an address search screen whose typed text is debounced by 200 ms through a
 * FilterAddresses Runnable and then passed to the adapter's filter. An empty query shows the
 * favorites of a signed-in user, either from the app's cache or fetched with AQuery, and otherwise
 * shows a placeholder. Tapping a result does one of four things, selected by the intent action: it
 * updates the departure point, updates a destination point chosen by index, adds a favorite, or
 * edits a favorite. The handler and the runnable are dropped in onPause and recreated on demand by
 * checkHandlers.
 */
package com.qualeren.zebrataxi.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.adapter.AddressSearchAdapter;
import com.qualeren.zebrataxi.api.JacksonTransformer;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.response.GetFavoritesResponse;
import com.qualeren.zebrataxi.response.Response;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.ui.ExEditText;
import com.qualeren.zebrataxi.ui.ExTextView;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;
import com.qualeren.zebrataxi.utils.DialogUtil;
import com.qualeren.zebrataxi.utils.UrlBuilder;

import org.apache.http.HttpException;

public class SearchAddressActivity extends ExActivity {

	private ExEditText queryString;
	private ListView resultsList;
	private AddressSearchAdapter adapter;
	/**
	 * The last tapped result, used by addNewFavorite and updateFavorite.
	 */
	private ArrivalPoint address;
	private LinearLayout dummy;
	private ExTextView noDistrict;
	private FilterAddresses filterAddresses;
	private Handler handler;
	/**
	 * The intent action that decides what a tap on a result does.
	 */
	private String action;
	private AQuery aQuery;
	/**
	 * An optional initial query supplied by the caller.
	 */
	private String keyword;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_address);
		filterAddresses = new FilterAddresses();
		handler = new Handler();
		action = getIntent().getAction();
		keyword = getIntent().getStringExtra(
				IntentsExtrasNames.ADDRESS_FIND_KEYWORD);
		aQuery = new AQuery(this);
		prepareLayout();

	}

	/**
	 * Returns true when a signed-in user gets favorites, either the cached non-empty list or a
	 * fresh request. False tells the caller to show the placeholder instead.
	 */
	private boolean checkFavs() {
		if (Storage.getInstance().isUserAuthorized()) {
			if (getApp().getFavoritesList() != null
					&& !getApp().getFavoritesList().isEmpty())
				showFavorites();
			else
				requestFavs();
			return true;
		} else
			return false;
	}

	private void toggleDummyView(final Editable editable) {
		if (editable != null && editable.length() != 0) {
			resultsList.setVisibility(View.VISIBLE);
			dummy.setVisibility(View.GONE);
		} else {
			if(!checkFavs()){
				resultsList.setVisibility(View.GONE);
				dummy.setVisibility(View.VISIBLE);
				noDistrict.setVisibility(View.GONE);			
			}
		}
	}

	private void requestFavs() {
		// The token is passed as a query parameter, and the body is parsed by JacksonTransformer
		// into GetFavoritesResponse.
		aQuery.transformer(new JacksonTransformer()).ajax(
				UrlBuilder.getFavoritesUrl() + "?token="
						+ Storage.getInstance().getToken(),
				GetFavoritesResponse.class,
				new AjaxCallback<GetFavoritesResponse>() {

					@Override
					public void callback(String url,
							GetFavoritesResponse object, AjaxStatus status) {
						// Even an HTTP 200 response goes through handleErrors for errors reported
						// in the body. Any other status has its message wrapped in an
						// HttpException.
						if (status.getCode() == 200) {
							try {
								Apiutil.getInstance().handleErrors(object);
								SearchAddressActivity.this.getApp()
										.setFavoritesList(object.getFavorites());
								showFavorites();
							} catch (AppException e) {
								showError(e);
							}
						} else
							showError(Apiutil.getInstance().handleException(
									new HttpException(status.getMessage())));
					}

				});
	}

	private void showFavorites() {
		adapter.setFavoritesList(getApp().getFavoritesList());
		adapter.notifyDataSetChanged();
		noDistrict.setVisibility(View.GONE);
		dummy.setVisibility(View.GONE);
	}

	private void showError(AppException exception) {
		DialogUtil.buildOkDialog(this,
				exception.getLocalizedMessage(this.getResources()),
				getString(R.string.label_error));
	}

	@Override
	protected void onResume() {
		// Runs before super so that the handler and runnable nulled by onPause exist again.
		checkHandlers();
		super.onResume();
	}

	private void checkHandlers() {
		if (handler == null)
			handler = new Handler();
		if (filterAddresses == null)
			filterAddresses = new FilterAddresses();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any pending filter run. Both fields are then rebuilt by checkHandlers on the
		// next resume or text change.
		if (handler != null && filterAddresses != null) {
			handler.removeCallbacks(filterAddresses);
			handler = null;
			filterAddresses = null;
		}
	}

	private void prepareLayout() {
		noDistrict = (ExTextView) findViewById(R.id.asa_district_not_supported_text);
		dummy = (LinearLayout) findViewById(R.id.asa_dummy);
		adapter = new AddressSearchAdapter(this, R.layout.list_item_simple,
				new AddressSearchAdapter.OnRequestListener() {

					@Override
					public void onStopRequest() {
						setSupportProgressBarIndeterminateVisibility(false);
					}

					@Override
					public void onStartRequest() {
						setSupportProgressBarIndeterminateVisibility(true);
					}
				});
		resultsList = (ListView) findViewById(R.id.asa_results);
		// noDistrict appears whenever the adapter has no items.
		resultsList.setEmptyView(noDistrict);
		queryString = (ExEditText) findViewById(R.id.asa_query);
		queryString.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				checkHandlers();
				filterAddresses.setEditable(s);
				// Each change cancels the pending run and reschedules it, so typing "abc" quickly
				// gives one filter call after the last key. The runnable keeps the Editable
				// itself, so it reads the text as it is when it runs.
				handler.removeCallbacks(filterAddresses);
				handler.postDelayed(filterAddresses, 200);
				// The switch between list and placeholder happens immediately, without waiting for
				// the debounce.
				toggleDummyView(s);
			}
		});
		resultsList.setAdapter(adapter);
		if (keyword != null && !keyword.isEmpty()) {
			// Setting the text fires afterTextChanged, which starts the first search. The cursor
			// is placed after the keyword.
			queryString.setText(keyword);
			queryString.setSelection(keyword.length());
		} else
			toggleDummyView(null);

		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				address = (ArrivalPoint) parent.getItemAtPosition(position);
				if (Actions.CHOOSE_FROM_POINT_ADDRESS.equals(action)) {
					ArrivalPoint point = Storage.getInstance().getMainOrder()
							.getDeparturePoint();
					// The departure point is updated in place inside the stored main order, so the
					// caller only receives RESULT_OK.
					point.update(address);
					setResult(RESULT_OK);
					finish();
				}
				if (Actions.CHOOSE_TO_POINT_ADDRESS.equals(action)) {
					ArrivalPoint point = Storage.getInstance().getMainOrder()
							.getPoints()
							.get(getIntent().getIntExtra(IntentsExtrasNames.POINT_ID, 0));
					point.update(address);
					setResult(RESULT_OK);
					finish();
				}
				// The favorite actions finish the screen only after the request succeeds.
				if (Actions.ADD_ADDRESS_TO_FAVORITES.equals(action)) 
					addNewFavorite();
				if(Actions.EDIT_FAVORITE.equals(action))
					updateFavorite();
					
			}
		});
	}
	
	private void addNewFavorite(){
		final Dialog loader = DialogUtil.buildProgressSpinnerDialog(this, getString(R.string.label_waiting));
		Apiutil.getInstance().setFavorite(this, address,
				new Apiutil.InContextExecutor<Response>() {
					@Override
					public void onRequestError(AppException exception) {
						loader.dismiss();
						DialogUtil
								.buildOkDialog(
										SearchAddressActivity.this,
										exception
												.getLocalizedMessage(getResources()),
										getString(R.string.label_error));
					}

					@Override
					public void onRequestSuccess(Response object) {
						if (loader != null)
							loader.dismiss();
						// Reloads the app's favorites list after the change is saved.
						SearchAddressActivity.this.getApp().requestFavoritesList();
						finish();
					}
				});
        
	}
	
	private void updateFavorite(){
		final Dialog loader = DialogUtil.buildProgressSpinnerDialog(this, getString(R.string.label_waiting));
		// FAVORITE_ID defaults to -1 when the intent lacks it.
		address.setFavoriteId(getIntent().getIntExtra(IntentsExtrasNames.FAVORITE_ID, -1));
		Apiutil.getInstance().updateFavorite(this, address,
				new Apiutil.InContextExecutor<Response>() {
					@Override
					public void onRequestError(AppException exception) {
						loader.dismiss();
						DialogUtil
								.buildOkDialog(
										SearchAddressActivity.this,
										exception
												.getLocalizedMessage(getResources()),
										getString(R.string.label_error));
					}

					@Override
					public void onRequestSuccess(Response object) {
						if (loader != null)
							loader.dismiss();
						SearchAddressActivity.this.getApp().requestFavoritesList();
						finish();
					}
				});
        
	}

	private class FilterAddresses implements Runnable {

		private Editable editable;

		public void setEditable(Editable editable) {
			this.editable = editable;
		}

		@Override
		public void run() {
			// A non-empty text is sent to the adapter's filter; an empty or null text goes back to
			// toggleDummyView.
			if (editable != null && editable.length() > 0) {
				if (adapter != null)
					adapter.getFilter().filter(editable);
			} else
				toggleDummyView(editable);
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Returns true without calling super, so the menu is shown with only the up arrow enabled.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action-bar up arrow behaves like the back button.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
