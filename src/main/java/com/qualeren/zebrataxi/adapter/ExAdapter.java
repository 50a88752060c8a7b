package com.qualeren.zebrataxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qualeren.zebrataxi.binders.ViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for any of the models that ViewBinder knows: each row's layout and content come
 * from the binder chosen for that row's object.
 */
public class ExAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list = new ArrayList<Object>();
    private ViewBinder viewBinder = new ViewBinder();

    /**
     * The list is used as given, not copied, so changes to it show after notifyDataSetChanged.
     */
    public ExAdapter(Context context, List<?> list) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    public void setDataList(List<?> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is inflated every time: rows of different types have different layouts, and
     * CurrentOrdersViewBinder adds point views to its row, which a reused row would keep.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        ViewBinder.IViewBinder binder = viewBinder.getBinder(item);
        View view = inflater.inflate(binder.getLayoutId(), parent, false);
        binder.buildView(view, item);
        return view;
    }
}
