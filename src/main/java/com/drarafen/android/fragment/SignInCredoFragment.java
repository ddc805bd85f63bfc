/*
 * Shows the credo screen in the sign-in flow and records whether the user accepts it. Creating the
 * screen resets the accepted flag. Accepting sets the flag, then either opens the main or deeplink
 * activity when a session exists, or replaces this screen with sign-up. Declining clears the
 * session user and steps back.
 */
package com.drarafen.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarafen.android.App;
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.activity.DeeplinkActivity;
import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.service.PropertiesService;

public class SignInCredoFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is reset on each creation so a value left from an earlier visit does not count
        // as acceptance of this screen.
        PropertiesService.getInstance().setCredoAccepted(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sign_in_credo, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.sign_in_credo_accept)
    public void onAcceptClick() {
        PropertiesService.getInstance().setCredoAccepted(true);

        App.trackAnalyticsEvent("Credo", "Accepted");

        if (Session.isLogged()) {
            Activity activity = getActivity();
            // A data URI on the intent that launched the activity is forwarded to
            // DeeplinkActivity, so a link opened before sign-in is still handled.
            if (activity.getIntent().getData() != null) {
                Intent intent = new Intent(activity, DeeplinkActivity.class);
                intent.setData(activity.getIntent().getData());
                startActivity(intent);
            }
            else {
                startActivity(new Intent(activity, MainActivity.class));
            }
            // The sign-in activity is finished so that Back from the next screen does not return
            // to the credo.
            activity.finish();
        }
        else {
            // Popping synchronously removes the top back-stack entry before sign-up is added, so
            // Back from sign-up does not land on the credo again.
            getFragmentManager().popBackStackImmediate();
            getFragmentManager().beginTransaction()
                    .replace(R.id.base_content, new SignUpFragment(), "signUp")
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }
    }

    @OnClick(R.id.sign_in_credo_decline)
    public void onDeclineClick() {
        // The user whose login led here is dropped, so declining leaves the session logged out.
        Session.setUser(null);

        App.trackAnalyticsEvent("Credo", "Declined");

        getFragmentManager().popBackStack();
    }
}
