/*
 * Shows the about screen with two buttons: one opens the tour activity and the other opens a
 * chooser for sending feedback by email. The address and subject come from string resources, and
 * the fragment is its own click listener, dispatching on the clicked view's id.
 */
package com.qualeren.zebrataxi.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.activities.TourActivity;
import com.qualeren.zebrataxi.ui.ExButton;

public class AboutFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        ExButton tour = (ExButton) view.findViewById(R.id.fa_action_tour);
        tour.setOnClickListener(this);

        ExButton feedback = (ExButton) view.findViewById(R.id.fa_action_feedback);
        feedback.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fa_action_tour:
                startActivity(new Intent(getActivity(), TourActivity.class));
                break;
            case R.id.fa_action_feedback:
                sendEmail();
                break;
        }
    }

    private void sendEmail() {

        // A mailto URI with ACTION_SENDTO narrows the chooser to apps that handle email; the
        // subject is an extra, and the chooser title uses the feedback action string.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.feedback_emalis), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_window_title));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.action_feedback)));
    }
}
