/*
 * Shows the route points of the current order, one row per point. The list is held by reference,
 * so a delete made here changes the caller's list as well. A single point uses a plain layout; two
 * or more use a numbered layout with a delete icon. Each row's edit icon and whole body open
 * PointChooseActivity with that row's index and the TO_POINT chooser type.
 */
package com.qualeren.zebrataxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.activities.PointChooseActivity;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.constsets.RequestCodes;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.ui.ExTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер маршрута для текущего заказа
 */
public class PointsAdapter extends BaseAdapter {

    private Context context;
    private List<ArrivalPoint> list = new ArrayList<ArrivalPoint>();

    /**
     * The raw list is stored as given, not copied; it replaces the empty list from the field
     * initializer.
     */
    public PointsAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps the reference only; no notification is sent from here.
     */
    public void setPointsList(List<ArrivalPoint> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ArrivalPoint getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift after a delete.
        return position;
    }


    /**
     * При наличии более 1 точки назначения, список всех последующих точек отображается с
     * возможностью редактирования, удаления и нумерации очерёдности следования
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View apView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ///Единственная точка отображается без нумерации и удаления
        if (getCount() <= 1) {
            apView = inflater.inflate(R.layout.arrival_point, null);
        } else {
            //Нумерованная точка адреса
            apView = inflater.inflate(R.layout.arrival_point_count, null);
            //Номер точки
            ExTextView apCount = (ExTextView) apView.findViewById(R.id.apc_count);
            // Numbers are 1-based: position 0 shows 1.
            apCount.setText(String.valueOf(position + 1));
            //Удалить точку
            ImageView apDelete = (ImageView) apView.findViewById(R.id.apc_delete);
            apDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position this row was built for; the rebuild renumbers the
                    // rows, e.g. deleting number 2 of 3 turns the old third point into number 2,
                    // and dropping to one point switches back to the plain layout.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        //Адрес
        ExTextView apFull = (ExTextView) apView.findViewById(R.id.ap_dest_address);
        apFull.setText(getItem(position).getAddress());
        //Коммент к точке
        ExTextView apName = (ExTextView) apView.findViewById(R.id.ap_dest_additional);
        apName.setText(getItem(position).getInfo());

        //Переход к выбору точки
        final Intent intent = new Intent(context, PointChooseActivity.class);
        // The index tells the chooser which point in the route to edit.
        intent.putExtra(IntentsExtrasNames.POINT_ID, position);
        intent.putExtra(IntentsExtrasNames.POINT_CHOOSER_TYPE, RequestCodes.TO_POINT);

        //Редактирование маршрута
        ImageView apEdit = (ImageView) apView.findViewById(R.id.ap_edit);
        apEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(intent);
            }
        });

        //или по всей точке назначения
        LinearLayout apRootView = (LinearLayout) apView.findViewById(R.id.ap_root_view);
        apRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(intent);
            }
        });

        return apView;
    }
}
