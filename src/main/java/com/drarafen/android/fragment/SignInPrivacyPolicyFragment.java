/*
 * Shows the privacy policy layout in its own fragment; its close button pops the back stack and
 * returns to the screen below.
 */
package com.drarafen.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarafen.android.R;

/**
 * Privacy policy text, pushed on the back stack by SignInFragment.onPPClick.
 */
public class SignInPrivacyPolicyFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_privacy_policy, container, false);
        // Binding must happen before the view is returned, so that the close button reaches
        // onCloseClick.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.sign_in_privacy_policy_close)
    public void onCloseClick() {
        getFragmentManager().popBackStack();
    }
}
