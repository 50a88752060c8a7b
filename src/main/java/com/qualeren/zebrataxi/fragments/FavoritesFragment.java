/*
 * Lists the user's favorite addresses and serves two modes chosen from the hosting activity's
 * intent action. In edit mode a tap opens an actions screen for that row; in pick mode the row
 * position is returned to the caller as the activity result and the activity finishes. The fetch
 * starts once in onCreate, while the receiver handling its success or error is registered in each
 * onResume and removed in onPause. The ff_add_to_favorites view starts an address search for a new
 * favorite when the user is authorized.
 */
package com.qualeren.zebrataxi.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.activities.FavoriteActionsActivity;
import com.qualeren.zebrataxi.activities.SearchAddressActivity;
import com.qualeren.zebrataxi.adapter.ExAdapter;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.ui.ExFragment;
import com.qualeren.zebrataxi.utils.DialogUtil;

public class FavoritesFragment extends ExFragment {

    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
    private ExAdapter adapter;
    private ListView favListView;
    /**
     * Either the intent's own action or EDIT_FAVORITE; only EDIT_FAVORITE and GET_FAVORITE change
     * what a tap does, and any other value leaves taps without effect.
     */
    private String action;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        action = getActivity().getIntent().getAction();

        // A launch with no action, or as the main entry point, is treated as editing.
        if (action == null || action.equals(Intent.ACTION_MAIN))
            action = Actions.EDIT_FAVORITE;

        // Проверить, авторизован ли юзер
        if (Storage.getInstance().isUserAuthorized()) {
            // Requested once per creation rather than per resume; the result arrives as a
            // broadcast handled by the receiver set up in onResume.
            getApp().requestFavoritesList();
            ((ExActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } else {
            DialogUtil.buildOkDialog(getActivity(), getString(R.string.label_you_are_not_auth), getString(R.string.label_error));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in initReceivers; each resume builds a new receiver object.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        initReceivers();
    }

    private void initReceivers() {
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ((ExActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

                if (intent.getAction().equals(Actions.FAVORITES_LIST_RECIEVE_ERROR)) {
                	
                	// The dialog text is the error message carried in the broadcast extra.
                	DialogUtil.buildOkDialog(getActivity(), intent.getStringExtra(IntentsExtrasNames.GET_DATA_ERROR_MSG), getString(R.string.label_error));
                }

                if (intent.getAction().equals(Actions.FAVORITES_LIST_RECIEVE_SUCCESS)) {
                    // Skipped while detached; otherwise a new adapter over the app's favorites
                    // list replaces the one bound in onCreateView.
                    if (isAdded()) {
                        adapter = new ExAdapter(getActivity(), getApp().getFavoritesList());
                        favListView.setAdapter(adapter);
                    }
                }
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.addAction(Actions.FAVORITES_LIST_RECIEVE_ERROR);
        intentFilter.addAction(Actions.FAVORITES_LIST_RECIEVE_SUCCESS);

        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favorites, container, false);

        // The list is first bound to whatever the app already holds, so earlier favorites show
        // until the fresh result replaces the adapter.
        adapter = new ExAdapter(getActivity(), getApp().getFavoritesList());
        favListView = (ListView) view.findViewById(R.id.ff_fav_list);
        favListView.setAdapter(adapter);

        favListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                /** При редактировании избранного - показать диалог выбора действий над избранным */
                if (Actions.EDIT_FAVORITE.equals(action)) {
                    Intent intent = new Intent(getActivity(), FavoriteActionsActivity.class);
                    // Only the row index is passed, so the actions screen has to resolve it
                    // against the same favorites list order.
                    intent.putExtra(IntentsExtrasNames.FAVORITE_POSITION, position);
                    startActivity(intent);
                }

                /** При выборе избранного - вернуть позицию вызывающей активности */
                if (Actions.GET_FAVORITE.equals(action)) {
                    Intent intent = new Intent();
                    intent.putExtra(IntentsExtrasNames.FAVORITE_POSITION, position);
                    // The caller reads FAVORITE_POSITION from the result; for example a tap on the
                    // third row returns 2.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

        LinearLayout addFavorite = (LinearLayout) view.findViewById(R.id.ff_add_to_favorites);
        addFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Authorization is checked at click time rather than relying on the check made in
                // onCreate.
                if (Storage.getInstance().isUserAuthorized()) {
                    Intent intent = new Intent(getActivity(), SearchAddressActivity.class);
                    // ADD_ADDRESS_TO_FAVORITES travels as the intent action, which is what the
                    // search screen receives to pick its mode.
                    intent.setAction(Actions.ADD_ADDRESS_TO_FAVORITES);
                    startActivity(intent);
                } else {
                	DialogUtil.buildOkDialog(getActivity(), getString(R.string.label_you_are_not_auth), getString(R.string.label_error));
                }
            }
        });

        return view;
    }

}
