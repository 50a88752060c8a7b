/*
 * Offers five ways to share the app: an SMS composer and four social networks opened by URL.
 * onCreateView sets this fragment as the single click listener on the five views and builds the
 * four share links from string-resource templates, so the links exist before any click. onClick
 * picks the target by view id.
 */
package com.qualeren.zebrataxi.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualeren.zebrataxi.R;

public class InviteFriendsFragment extends Fragment implements View.OnClickListener {

    private LinearLayout mContacts;
    private LinearLayout mTwitter;
    private LinearLayout mFacebook;
    private LinearLayout mVkontakte;
    private LinearLayout mOdnoklassniki;
    private View view;

    /**
     * Share URLs filled once by createLinks; they stay null until onCreateView runs.
     */
    private String facebookLink;
    private String twitterLink;
    private String vkontakteLink;
    private String okLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_invite_friends, container, false);

        mContacts = (LinearLayout) view.findViewById(R.id.fif_contacts);
        mContacts.setOnClickListener(this);

        mTwitter = (LinearLayout) view.findViewById(R.id.fif_twitter);
        mTwitter.setOnClickListener(this);

        mFacebook = (LinearLayout) view.findViewById(R.id.fif_facebook);
        mFacebook.setOnClickListener(this);

        mVkontakte = (LinearLayout) view.findViewById(R.id.fif_vkontakte);
        mVkontakte.setOnClickListener(this);

        mOdnoklassniki = (LinearLayout) view.findViewById(R.id.fif_odnoklassniki);
        mOdnoklassniki.setOnClickListener(this);

        createLinks();

        return view;
    }

    private void createLinks() {

        String appUrl = getString(R.string.url_app);
        String shareMessage = getString(R.string.message_share);

        // getString formats each template with appUrl as the first argument and shareMessage as
        // the second; the shape of each URL depends on its template.
        facebookLink = getString(R.string.url_facebook, appUrl, shareMessage);
        twitterLink = getString(R.string.url_twitter, appUrl, shareMessage);
        vkontakteLink = getString(R.string.url_vkontakte, appUrl, shareMessage);
        okLink = getString(R.string.url_odnoklassniki, appUrl, shareMessage);
    }

    @Override
    public void onClick(View view) {
        // Any other id falls to default and does nothing.
        switch (view.getId()) {
        case R.id.fif_contacts:
            openSmsApplication();
            break;

        case R.id.fif_facebook:
            navigateToURL(facebookLink);
            break;

        case R.id.fif_twitter:
            navigateToURL(twitterLink);
            break;

        case R.id.fif_vkontakte:
            navigateToURL(vkontakteLink);
            break;

        case R.id.fif_odnoklassniki:
            navigateToURL(okLink);
            break;

        default:
            break;
        }
    }

    private void openSmsApplication() {
        // An smsto: URI with no number opens the composer without a recipient, leaving the user to
        // choose one.
        String uri = "smsto:";

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));

        // sms_body prefills the message text in messaging apps that read this extra.
        intent.putExtra("sms_body", getString(R.string.sms_sharing_message));

        intent.putExtra("compose_mode", true);

        startActivity(intent);
    }

    /** Открыть ссылку в браузере */
    private void navigateToURL(String url) {
        // Any failure, such as no app able to open the URL, is caught and ignored, so the tap
        // simply does nothing.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
        }
    }
}
