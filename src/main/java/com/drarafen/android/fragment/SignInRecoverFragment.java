/*
 * Lets the user ask for a password recovery email. On Send the email field is validated and the
 * address goes to requestActionWithInternet with LOADER_RECOVER, and the
 * SignInRecoverPasswordLoader result comes back in onLoadFinished. Success stores the email,
 * removes this form from the back stack and shows SignInRecoverSuccessFragment with the server's
 * notice. processLoaderAPIError writes an API error's first message under the email field.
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
import com.drarafen.android.loader.SignInRecoverPasswordLoader;
import com.drarafen.android.model.NoticeInfo;
import com.drarafen.android.service.PropertiesService;
import com.drarafen.android.util.ViewUtils;
import com.drarafen.android.validation.InputLayoutValidateViewHolder;

public class SignInRecoverFragment extends BaseLoaderFragment {

    private static final int LOADER_RECOVER= 300;

    /**
     * Final, so it outlives each view; onCreateView and onDestroyView clear it so it never holds
     * fields of an old view.
     */
    private final ValidateManager validator= new ValidateManager(new FocusViewValidateListener(0));

    /**
     * email may be null. It only pre-fills the email field.
     */
    public static SignInRecoverFragment createInstance(@Nullable String email) {
        Bundle args= new Bundle();
        args.putString("email", email);
        SignInRecoverFragment fragment= new SignInRecoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle arguments) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.sign_in_recover, container, false);
        ButterKnife.bind(this, view);

        // Clearing drops holders from an earlier view, because a fragment returning from the back
        // stack gets a new view each time. Empty text is checked before the email pattern.
        validator.clear();
        TextInputLayout field;
        field= (TextInputLayout) view.findViewById(R.id.sign_in_recover_email);
        validator.add(new InputLayoutValidateViewHolder(field))
                .addValidator(new EmptyTextValidator().
                        withMessage(R.string.sign_up_email_empty))
                .addValidator(new PatternValidator(Patterns.EMAIL_ADDRESS).
                        withMessage(R.string.sign_up_email_invalid));
        // The field is prefilled only on a fresh view, so text restored from saved state is not
        // overwritten by the argument.
        if(savedInstanceState == null) {
            field.getEditText().setText(getArguments().getString("email"));
        }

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
        // restartLoader replaces any loader with this id, so each send or retry uses the arguments
        // passed here.
        getLoaderManager().restartLoader(id, arguments, this);
    }

    @Override
    protected boolean processLoaderAPIError(int id, Bundle arguments, com.drarafen.android.model.Error error) {
        // Shows the first message of the API error on the email field and returns true for every
        // error.
        TextInputLayout field= (TextInputLayout) getView().findViewById(R.id.sign_in_recover_email);
        field.setError(error.getFirstError());
        return true;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_RECOVER:
                return new SignInRecoverPasswordLoader(getContext(), args);
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void onLoadFinished(Loader loader, TaskLoaderResult result) {
        if(!isFragmentValid()) {
            return;
        }
        hidePreloader();
        // Destroying the loader keeps its result from being delivered again.
        getLoaderManager().destroyLoader(loader.getId());

        if(result.isSuccess()) {
            // The email is taken from the loader that sent it, not from the field, and the result
            // data is cast to NoticeInfo.
            onRecoverComplete(((SignInRecoverPasswordLoader)loader).getEmail(), (NoticeInfo) result.getData());
        } else {
            processLoaderError(loader, result);
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // No loader id is checked here; the event's own id and arguments are reused.
        if(event.match(this)) {
            onInternetAvailable(event.getId(), event.getArguments());
        }
    }

    @OnClick(R.id.sign_in_recover_send)
    public void onSendClick() {
        boolean isValid= validator.validate(getContext());
        if(!isValid) {
            return;
        }

        EditText field= ((EditText)getView().findViewById(R.id.sign_in_recover_email_input));
        ViewUtils.hideKeyboard(field);
        // The raw field text is sent, untrimmed.
        requestActionWithInternet(LOADER_RECOVER, SignInRecoverPasswordLoader.createArguments(field.getText().toString()));
    }

    private void onRecoverComplete(String email, NoticeInfo noticeInfo) {
        PropertiesService.getInstance().setRecoveredEmail(email);
        // The immediate pop takes this form off the back stack before the success screen is
        // pushed, so Back from the success screen skips the form and returns to the screen beneath
        // it.
        getFragmentManager().popBackStackImmediate();
        getFragmentManager().beginTransaction()
            .replace(R.id.base_content, SignInRecoverSuccessFragment.createInstance(noticeInfo.getNotice()), "recoverSuccess")
            .addToBackStack(null)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit();
    }

}
