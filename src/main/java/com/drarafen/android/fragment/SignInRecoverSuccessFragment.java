/*
 * Shows a confirmation screen after a password recovery request. The text comes from the message
 * argument, and the next button pops the back stack to the previous screen.
 */
package com.drarafen.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarafen.android.R;

public class SignInRecoverSuccessFragment extends BaseFragment {

    /**
     * message is the notice text and may be null, which leaves the message empty.
     */
    public static SignInRecoverSuccessFragment createInstance(String message) {
        Bundle args= new Bundle();
        args.putString("message", message);
        SignInRecoverSuccessFragment fragment= new SignInRecoverSuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.sign_in_recover_success, container, false);

        ((TextView)view.findViewById(R.id.sign_in_recover_success_message)).setText(getArguments().getString("message"));

        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.sign_in_recover_success_next)
    public void onNextClick() {
        // popBackStack is asynchronous, so the pop runs when the fragment manager next executes
        // pending transactions, not during this click.
        getFragmentManager().popBackStack();
    }

}
