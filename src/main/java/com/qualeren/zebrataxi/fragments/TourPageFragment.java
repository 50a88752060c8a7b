/*
 * Shows one tour slide as an image. newInstance stores the drawable resource id in the fragment
 * arguments, which Android keeps when the fragment is recreated. onCreate reads the id back, and
 * onCreateView sets the image from it.
 */
package com.qualeren.zebrataxi.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.ui.ExFragment;

public class TourPageFragment extends ExFragment {
	private View view;
	private ImageView slideImage;
	private int drawableResource;
	private static final String DRAWABLE_RES_ID = "tour.page.fragment.DRAWABLE_RES_ID";
	
	public static final TourPageFragment newInstance(int drawableRes) {
		TourPageFragment fragment = new TourPageFragment();
		// 2 is only the initial capacity; one entry is stored.
		Bundle args = new Bundle(2);
		args.putInt(DRAWABLE_RES_ID, drawableRes);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance; a fragment built without arguments gets null from
		// getArguments here.
		drawableResource = getArguments().getInt(DRAWABLE_RES_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tour_page, container, false);
		slideImage = (ImageView) view.findViewById(R.id.ftp_slide_image);
		slideImage.setImageDrawable(getResources().getDrawable(drawableResource));
		return view;
	}
}
