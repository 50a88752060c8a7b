/*
 * Backs either a favorites list headed by a disabled title row or an autocomplete dropdown filled
 * from a server address lookup. getCount, getItem, isEnabled and getView all read the private
 * resultList instead of ArrayAdapter's own storage. The Filter from getFilter runs
 * performFiltering on the filter's worker thread: it tells the listener on the UI thread, calls
 * autocomplete, then tells the listener again. publishResults then swaps the found list into
 * resultList and notifies the view. autocomplete builds a GET URL from the keyword and the stored
 * city id, reads the whole body and maps it with Jackson onto GetAddressResponse.
 */
package com.qualeren.zebrataxi.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.response.GetAddressResponse;
import com.qualeren.zebrataxi.ui.ExTextView;
import com.qualeren.zebrataxi.utils.UrlBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Адаптер для автоматического выбора адреса
 * Используется как для загрузки списка избранных адресов, так и
 * для Автокомпликта из выпадающего списка
 */
public class AddressSearchAdapter extends ArrayAdapter<ArrivalPoint> implements Filterable {

    /**
     * Tag for the errors logged by autocomplete.
     */
    private static final String LOG_TAG = "AddressSearchAdapter";

    /**
     * Used to resolve strings, to inflate rows and, when a listener is set, cast to Activity
     * inside the filter, so with a listener it must be an Activity.
     */
    private Context context;
    /**
     * Список адресов
     */
    private List<ArrivalPoint> resultList = new ArrayList<ArrivalPoint>();
    /**
     * Kept between autocomplete calls so that a new lookup disconnects the previous connection
     * before opening its own.
     */
    private HttpURLConnection conn = null;
    /**
     * May be null, in which case both request callbacks are skipped.
     */
    private OnRequestListener listener;

    /**
     * Both methods are posted to the UI thread: onStartRequest before the lookup starts and
     * onStopRequest after it returns.
     */
    public interface OnRequestListener {
        void onStartRequest();

        void onStopRequest();
    }

    /**
     * The resource id only reaches the superclass; getView inflates its own row layout.
     */
    public AddressSearchAdapter(Context ctx, int textViewResourceId, OnRequestListener listener) {
        super(ctx, textViewResourceId);
        this.context = ctx;
        this.listener = listener;
    }

    /**
     * A list of 3 favorites gives getCount 4, with position 0 being the disabled title whose
     * street holds the favorites label.
     */
    public void setFavoritesList(List<ArrivalPoint> list) {
        resultList.clear();
        ArrivalPoint title = new ArrivalPoint();
        title.setEnabled(false);
        title.setStreet(context.getString(R.string.label_favorites));
        resultList.add(title);
        resultList.addAll(list);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public ArrivalPoint getItem(int index) {
        return resultList.get(index);
    }


    /**
     * Returning false makes the list view ask isEnabled row by row, which is what lets the title
     * row be unclickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Positions past the end are clamped to the last item, e.g. size 3 and position 5 read item
     * 2's flag; an empty list reports every row as enabled.
     */
    public boolean isEnabled(int position) {
        return resultList.size() != 0 ? getItem(position >= resultList.size() ? resultList.size() - 1 : position).isEnabled() : true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call; convertView is not reused.
        View v = inflater.inflate(R.layout.simple_ap_view, null);
        //Элемент списка
        if (getCount() != 0 && !resultList.isEmpty()) {
            // Same clamping as isEnabled, so an out-of-range position shows the last point.
            int pos = position > (resultList.size() - 1) ? resultList.size() - 1 : position;
            ArrivalPoint point = resultList.get(pos);
            if (point != null) {
                ImageView img = (ImageView) v.findViewById(R.id.sap_image);
                //Адрес
                ExTextView apText = (ExTextView) v.findViewById(R.id.sap_address);
                apText.setText(point.getAddress());
                //Имя точки
                ExTextView apName = (ExTextView) v.findViewById(R.id.sap_name);
                // An empty info string hides the name line; any other value is shown.
                if ("".equals(point.getInfo())) {
                    apName.setVisibility(View.GONE);
                } else {
                    apName.setText(point.getInfo());
                }
                //Подзаголовок и не кликабельный
                if (!point.isEnabled()) {
                    img.setVisibility(View.GONE);
                    v.setEnabled(false);
                }
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        // The lock covers only building the Filter; each call returns a new instance.
        synchronized (this) {
            Filter filter = new Filter() {
                /**
                 * Преобразование полученного списка в список строк с именами адресов
                 */
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // performFiltering runs off the UI thread, so the callback is posted through
                    // the Activity.
                    if (listener != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStartRequest();
                            }
                        });
                    }
                    FilterResults filterResults = new FilterResults();
                    // With a null constraint, values stay null and count stays 0, so
                    // publishResults keeps the old list and invalidates.
                    if (constraint != null) {
                        // The found points go into the results; publishResults puts them in the
                        // adapter's list on the UI thread. A null result becomes an empty list, so
                        // getCount never sees null.
                        List<ArrivalPoint> found = autocomplete(constraint.toString().trim());
                        if (found == null) {
                            found = new ArrayList<ArrivalPoint>();
                        }

                        filterResults.values = found;
                        filterResults.count = found.size();
                    }
                    if (listener != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStopRequest();
                            }
                        });
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // The found list is taken by reference and becomes the adapter's list.
                    if (results != null && results.values != null) {
                        resultList = (List<ArrivalPoint>) results.values;
                    }
                    // A non-empty result refreshes the rows; zero results invalidate the data set.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * Функция выполнения запроса с передачей аргументов
     * Получает json об объектах, разбирает его через Jackson и наполняет список адресов
     */
    private List<ArrivalPoint> autocomplete(String keyword) {
        // Returned empty on a bad URL or a network failure.
        List<ArrivalPoint> addressList = new ArrayList<ArrivalPoint>();

        if(conn != null){
            ///Сброс предыдущего запроса
            conn.disconnect();
            conn = null;
        }

        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder urlString = new StringBuilder(UrlBuilder.getAddressUrl());
            // The keyword is URL-encoded as UTF-8, so "Lenina 5" is sent as "Lenina+5".
            urlString.append("?keyword=" + URLEncoder.encode(keyword, "utf8"));
            urlString.append("&city_id=" + Storage.getInstance().getCityId());

            URL url = new URL(urlString.toString());
            conn = (HttpURLConnection) url.openConnection();
            // A failed connection throws IOException here, which is logged and ends in an empty
            // list.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Загрузка результата в string builder
            int read;
            char[] buff = new char[1024];
            // Reads in 1024-char chunks until the reader returns -1 at end of stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error processing Places API URL");
            return addressList;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Places API");
            return addressList;
        } finally {
            // Runs on success and on failure, so every opened connection is closed before parsing.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            ObjectMapper mapper = new ObjectMapper();
            // On a parse error the list from 184 is returned; on success it is whatever getPoints
            // gives, and performFiltering turns a null into an empty list.
            GetAddressResponse response = mapper.readValue(jsonResults.toString(), GetAddressResponse.class);
            addressList = response.getPoints();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot process JSON results");
        }

        return addressList;
    }

}
