/*
 * onCreateView sets rules on the name, email and password fields. onRegisterClick checks those
 * rules and passes the three values to requestActionWithInternet with LOADER_SIGNUP, and the
 * SignUpLoader result arrives in onLoadFinished. Success hands over to another activity and closes
 * this one. Failure goes to processLoaderError, and a matching DialogRetryEvent restarts the same
 * request.
 */
package com.drarafen.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.Loader;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.validation.FocusViewValidateListener;
import com.pelderix.android.validation.ValidateManager;
import com.pelderix.android.validation.validator.EmptyTextValidator;
import com.pelderix.android.validation.validator.LimitLenTextValidator;
import com.pelderix.android.validation.validator.PatternValidator;
import com.squareup.otto.Subscribe;
import com.drarafen.android.Constants;
import com.drarafen.android.R;
import com.drarafen.android.activity.DeeplinkActivity;
import com.drarafen.android.activity.TutorialActivity;
import com.drarafen.android.loader.SignUpLoader;
import com.drarafen.android.util.ViewUtils;
import com.drarafen.android.validation.InputLayoutValidateViewHolder;

import java.util.regex.Pattern;

/**
 * Email registration form. It validates name, email and password, submits them, then opens the
 * deep link or TutorialActivity.
 */
public class SignUpFragment extends BaseLoaderFragment {

    /**
     * Loader id for the sign-up request; it only has to be unique among this fragment's loaders.
     */
    private static final int LOADER_SIGNUP = 100;

    /**
     * The validator lives as long as the fragment, longer than any one view, which is why
     * onCreateView and onDestroyView clear it.
     */
    private final ValidateManager validator= new ValidateManager(new FocusViewValidateListener(0));

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.sign_up, container, false);
        ButterKnife.bind(this, view);

        // Drops holders left from an earlier view, so validation sees only the fields of the
        // current layout.
        validator.clear();
        TextInputLayout field;
        field= (TextInputLayout) view.findViewById(R.id.sign_up_name);
        validator.add(new InputLayoutValidateViewHolder(field))
            .addValidator(new EmptyTextValidator().
                withMessage(R.string.sign_up_name_empty));
        field= (TextInputLayout) view.findViewById(R.id.sign_up_email);
        // The email must be non-empty and match Patterns.EMAIL_ADDRESS; emptiness is checked
        // first.
        validator.add(new InputLayoutValidateViewHolder(field))
            .addValidator(new EmptyTextValidator().
                withMessage(R.string.sign_up_email_empty))
            .addValidator(new PatternValidator(Patterns.EMAIL_ADDRESS).
                withMessage(R.string.sign_up_email_invalid));
        field= (TextInputLayout) view.findViewById(R.id.sign_up_password);
        // The password must be non-empty, have at least Constants.MIN_PASSWORD_LENGTH characters,
        // and contain a digit and an ASCII letter in either order; the pattern ignores case. For
        // example, abc123 and 1a pass the pattern, while 123456 and abcdef fail it. Length and
        // pattern failures show the same message.
        validator.add(new InputLayoutValidateViewHolder(field))
            .addValidator(new EmptyTextValidator().
                    withMessage(R.string.sign_up_password_empty))
            .addValidator(new LimitLenTextValidator()
                .withMinLen(Constants.MIN_PASSWORD_LENGTH, R.string.sign_up_password_invalid))
            .addValidator(new PatternValidator(Pattern.compile(".*?(\\d.*[a-z]|[a-z].*?\\d).*", Pattern.CASE_INSENSITIVE)).
                    withMessage(R.string.sign_up_password_invalid));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
        validator.clear();
    }
    
    @Override
    protected void onInternetAvailable(int id, Bundle arguments) {
        showPreloader();
        // restartLoader drops any loader with this id and starts one with these arguments, so a
        // retry resends the same values.
        getLoaderManager().restartLoader(id, arguments, this);
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle arguments) {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_SIGNUP:
                return new SignUpLoader(getContext(), args);
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void onLoadFinished(Loader loader, TaskLoaderResult result) {
        if(!isFragmentValid()) {
            return;
        }
        hidePreloader();
        // Destroying the loader stops its result from being delivered again.
        getLoaderManager().destroyLoader(loader.getId());

        if(result.isSuccess()) {
            onSignUpComplete();
        } else {
            processLoaderError(loader, result);
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // Any retry event matching this fragment restarts the request with the event's id and
        // arguments.
        if(event.match(this)) {
            onInternetAvailable(event.getId(), event.getArguments());
        }
    }

    @OnClick(R.id.sign_up_register)
    public void onRegisterClick() {
        // Stops if any rule fails. Otherwise the keyboard is hidden and the raw, untrimmed text of
        // the three fields is sent.
        boolean isValid= validator.validate(getContext());
        if(!isValid) {
            return;
        }

        ViewUtils.hideKeyboard(getActivity());
        EditText name= ((EditText)getView().findViewById(R.id.sign_up_name_input));
        EditText email= ((EditText)getView().findViewById(R.id.sign_up_email_input));
        EditText password= ((EditText)getView().findViewById(R.id.sign_up_password_input));
        requestActionWithInternet(LOADER_SIGNUP,
            SignUpLoader.createArguments(name.getText().toString(), email.getText().toString(), password.getText().toString()));
    }

    private void onSignUpComplete() {
        Activity activity= getActivity();
        // If the activity was opened with a data URI, that URI is handed to DeeplinkActivity.
        // Otherwise TutorialActivity is opened; leaving it opens MainActivity.
        if(activity.getIntent().getData() != null) {
            Intent intent = new Intent(activity, DeeplinkActivity.class);
            intent.setData(activity.getIntent().getData());
            startActivity(intent);
        } else {
            startActivity(new Intent(activity, TutorialActivity.class));
        }
        // Finishing this activity means Back from the next activity does not return to the sign-up
        // form.
        activity.finish();
    }

}
