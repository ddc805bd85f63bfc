/*
 * Runs email sign-in. On a login click, two input layouts are validated, then the email and
 * password go through the base class's internet request to SignInEmailLoader. Success moves on to
 * the credo screen; API errors appear under the email field, and other errors go to
 * processLoaderError. The forgot-password link opens SignInRecoverFragment with the typed email,
 * and onResume fills in an email that recovery left in PropertiesService. Validation rules and the
 * event-bus registration both exist only between view creation and onDestroyView.
 */
package com.drarafen.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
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
import com.pelderix.android.validation.validator.PatternValidator;
import com.squareup.otto.Subscribe;
import com.drarafen.android.R;
import com.drarafen.android.loader.SignInEmailLoader;
import com.drarafen.android.service.PropertiesService;
import com.drarafen.android.util.ViewUtils;
import com.drarafen.android.validation.InputLayoutValidateViewHolder;

public class SignInEmailFragment extends BaseLoaderFragment {

    /**
     * The validator lives as long as the fragment but holds view holders for the current layout,
     * which is why it is cleared whenever a view is built or destroyed.
     */
    private final ValidateManager validator = new ValidateManager(new FocusViewValidateListener(0));

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sign_in_email, container, false);
        ButterKnife.bind(this, view);

        // The rules are added again on every onCreateView; without this clear, holders for a
        // previous view would pile up and still be validated.
        validator.clear();

        TextInputLayout layout = (TextInputLayout) view.findViewById(R.id.sign_in_email);
        // The email must be non-empty and match Patterns.EMAIL_ADDRESS; for example, "abc" passes
        // the empty check but fails the pattern.
        validator.add(new InputLayoutValidateViewHolder(layout))
                .addValidator(new EmptyTextValidator()
                        .withMessage(R.string.sign_up_email_empty))
                .addValidator(new PatternValidator(Patterns.EMAIL_ADDRESS)
                        .withMessage(R.string.sign_up_email_invalid));

        layout = (TextInputLayout) view.findViewById(R.id.sign_in_email_password);
        // The password is only checked for being non-empty, with no format rule.
        validator.add(new InputLayoutValidateViewHolder(layout))
                .addValidator(new EmptyTextValidator()
                        .withMessage(R.string.sign_up_password_empty));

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
    public void onResume() {
        super.onResume();

        // The recovered email is used once: it is cleared from the properties before being
        // applied, so later resumes keep whatever the user has typed.
        String recoveredEmail = PropertiesService.getInstance().getRecoveredEmail();

        if (recoveredEmail != null) {
            PropertiesService.getInstance().setRecoveredEmail(null);

            TextInputLayout layout = (TextInputLayout) getView().findViewById(R.id.sign_in_email);
            layout.getEditText().setText(recoveredEmail);
            layout.setError(null);

            layout = (TextInputLayout) getView().findViewById(R.id.sign_in_email_password);
            // The password from the earlier attempt is cleared, and old errors are removed from
            // both fields.
            layout.getEditText().setText(null);
            layout.setError(null);
        }
    }

    @Override
    protected void onInternetAvailable(int id, Bundle args) {
        showPreloader();
        // restartLoader discards any earlier sign-in loader, so each attempt runs with the newly
        // entered credentials.
        getLoaderManager().restartLoader(id, args, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only the sign-in loader id is supported.
        if (id != SignInEmailLoader.ID) {
            throw new IllegalArgumentException();
        }

        return new SignInEmailLoader(getContext(), args);
    }

    @Override
    public void onLoadFinished(Loader loader, TaskLoaderResult result) {
        // Results that arrive after the fragment stopped being valid are ignored; otherwise the
        // loader is destroyed so the same result is not delivered again.
        if (!isFragmentValid()) return;
        hidePreloader();

        getLoaderManager().destroyLoader(loader.getId());

        if (result.isSuccess()) {
            onLoginComplete();
        } else {
            processLoaderError(loader, result);
        }
    }

    @Override
    protected boolean processLoaderAPIError(int id, Bundle args, com.drarafen.android.model.Error error) {

        // The first message of the API error is shown under the email field, whichever input it
        // concerns, and the method returns true in every case.
        TextInputLayout layout = (TextInputLayout) getView().findViewById(R.id.sign_in_email);
        layout.setError(error.getFirstError());

        return true;
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // Unlike ShareRecordFragment, no loader id is checked, so any retry event that matches
        // this fragment restarts the request it carries.
        if (event.match(this)) {
            onInternetAvailable(event.getId(), event.getArguments());
        }
    }

    @OnClick(R.id.sign_in_email_forgot_password)
    public void onRecoverPasswordClick() {
        ViewUtils.hideKeyboard(getActivity());

        // Whatever is typed is passed on unvalidated, and it may be empty.
        EditText input = (EditText) getView().findViewById(R.id.sign_in_email_input);
        getFragmentManager().beginTransaction()
                .replace(
                        R.id.base_content,
                        SignInRecoverFragment.createInstance(input.getText().toString()),
                        "recoverPassword"
                )
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    @OnClick(R.id.sign_in_email_login)
    public void onLoginClick() {

        // When validation fails, the method returns before the keyboard is hidden or any error is
        // cleared, so the validation messages stay visible.
        if (!validator.validate(getContext())) return;

        ViewUtils.hideKeyboard(getActivity());

        TextInputLayout layout = (TextInputLayout) getView().findViewById(R.id.sign_in_email);
        // Any API error from the previous attempt is cleared before a new request starts.
        layout.setError(null);
        EditText input = (EditText) getView().findViewById(R.id.sign_in_email_password_input);

        requestActionWithInternet(
                SignInEmailLoader.ID,
                SignInEmailLoader.createArguments(
                        layout.getEditText().getText().toString(),
                        input.getText().toString()
                )
        );
    }


    private void onLoginComplete() {

        // The credo screen goes on the back stack, and its accept path pops that entry before
        // showing the next screen.
        getFragmentManager().beginTransaction()
                .replace(R.id.base_content, new SignInCredoFragment(), "credo")
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle args) {}
}
