/*
 * Runs the first sign-in screen: email sign-in, Facebook login, a direct step to the credo screen
 * and a privacy-policy screen, each shown by swapping the base_content fragment. Facebook results
 * reach facebookLoginListener only because onActivityResult feeds them to facebookManager. A
 * usable token goes to requestActionWithInternet with LOADER_FACEBOOK, and the
 * SignInFacebookLoader built in onCreateLoader reports back in onLoadFinished. Success ends in
 * onLoginComplete, which pushes SignInCredoFragment and watches the back stack so the session user
 * is cleared if the user backs out before accepting the credo.
 */
package com.drarafen.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.fragment.AlertDialogFragment;
import com.pelderix.android.support.task.AlertDialogTask;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.squareup.otto.Subscribe;
import com.drarafen.android.App;
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.loader.SignInFacebookLoader;
import com.drarafen.android.service.PropertiesService;

import java.util.Arrays;

public class SignInFragment extends BaseLoaderFragment {

    /**
     * Loader id for the Facebook request; it only has to be unique among this fragment's loaders,
     * and onDialogRetry matches on it too.
     */
    private static final int LOADER_FACEBOOK= 220;

    /**
     * Registered with the LoginManager singleton in onCreate and unregistered in onDestroy, so the
     * singleton stops calling a destroyed fragment.
     */
    private CallbackManager facebookManager;
    private final FacebookCallback<LoginResult> facebookLoginListener= new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // A result is used only if this screen started the login, and the flag is cleared
            // first so a second delivery is ignored. If email is not among the newly granted
            // permissions, nothing further happens and the user stays here.
            if(waitFacebookLogin) {
                waitFacebookLogin= false;
                if(loginResult.getRecentlyGrantedPermissions().contains("email")) {
                    requestActionWithInternet(LOADER_FACEBOOK, SignInFacebookLoader.createArguments(loginResult.getAccessToken().getToken()));
                }
            }
        }

        @Override
        public void onCancel() {
            waitFacebookLogin= false;
        }

        @Override
        public void onError(FacebookException error) {
            waitFacebookLogin= false;
            scheduleTask(
                AlertDialogTask.newInstance(SignInFragment.this, new AlertDialogFragment.Builder()
                    .setMessage(error.getMessage()))
            );
        }
    };
    /**
     * True from starting a Facebook login until its callback. It is saved in onSaveInstanceState
     * and restored in onCreate, so a result that arrives after recreation is still accepted.
     */
    private boolean waitFacebookLogin= false;

    @Override
    protected void onInternetRequestCancel(int id, Bundle arguments) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("waitFacebookLogin", waitFacebookLogin);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            waitFacebookLogin= savedInstanceState.getBoolean("waitFacebookLogin");
        }
        facebookManager= CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookManager, facebookLoginListener);
        // Runs only on a fresh creation, so restoring state does not start MainActivity or push
        // the credo screen a second time. A logged-in user who has accepted the credo goes to
        // MainActivity and this activity closes; otherwise the credo step is shown.
        if(savedInstanceState == null && Session.isLogged()) {
            if(PropertiesService.getInstance().isCredoAccepted()) {
                startActivity(new Intent(getContext(), MainActivity.class));
                getActivity().finish();
            } else {
                onLoginComplete();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().unregisterCallback(facebookManager);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.sign_in, container, false);
        ButterKnife.bind(this, view);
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the Facebook SDK never delivers the login result, and no
        // listener callback fires.
        facebookManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onInternetAvailable(int id, Bundle arguments) {
        showPreloader();
        // restartLoader discards any loader with this id and starts a new one with these
        // arguments, so a retry sends the given token again.
        getLoaderManager().restartLoader(id, arguments, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle arguments) {
        switch (id) {
            case LOADER_FACEBOOK:
                return new SignInFacebookLoader(getContext(), arguments);
        }
        throw new IllegalArgumentException("Unsupported loader: " + id);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TaskLoaderResult> loader, TaskLoaderResult data) {
        if(!isFragmentValid()) {
            return;
        }
        hidePreloader();
        // Destroying the finished loader keeps LoaderManager from delivering the same result
        // again.
        getLoaderManager().destroyLoader(loader.getId());

        if(data.isSuccess()) {
            onLoginComplete();
        } else {
            processLoaderError(loader, data);
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        if(event.match(this, LOADER_FACEBOOK)) {
            onInternetAvailable(event.getId(), event.getArguments());
        }
    }

    @OnClick(R.id.sign_in_email)
    public void onSignInWithEmailClick() {
        getFragmentManager().beginTransaction()
            .replace(R.id.base_content, new SignInEmailFragment(), "signInEmail")
            .addToBackStack(null)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit();
    }

    @OnClick(R.id.sign_in_facebook)
    public void onSignInWithFacebookClick() {
        AccessToken token= AccessToken.getCurrentAccessToken();
        // An unexpired token that already has the email permission goes straight to the server
        // without the Facebook dialog. Otherwise a login is started, and the flag marks its result
        // as expected.
        if(token != null && !token.isExpired() && token.getPermissions().contains("email")) {
            requestActionWithInternet(LOADER_FACEBOOK, SignInFacebookLoader.createArguments(token.getToken()));
        } else {
            waitFacebookLogin= true;
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    @OnClick(R.id.sign_in_register)
    public void onRegisterClick() {
        // Goes to the credo step without any server call.
        onLoginComplete();
    }

    @OnClick(R.id.sign_in_pp)
    public void onPPClick() {
        App.trackAnalyticsEvent("PrivacyPolicy", "Opened");
        getFragmentManager().beginTransaction()
            .replace(R.id.base_content, new SignInPrivacyPolicyFragment(), "privacyPolicy")
            .addToBackStack(null)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit();
    }

    private void onLoginComplete() {
        getFragmentManager().beginTransaction()
            .replace(R.id.base_content, new SignInCredoFragment(), "credo")
            .addToBackStack(null)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit();
        // The listener runs on every back-stack change but acts only once the stack is empty. For
        // example, starting from an empty stack, the credo push makes the count 1 and nothing
        // happens. Back then brings it to 0, the user is set to null if the credo is still not
        // accepted, and the listener removes itself.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if(getFragmentManager().getBackStackEntryCount() == 0) {
                    if(!PropertiesService.getInstance().isCredoAccepted()) {
                        Session.setUser(null);
                    }
                    getFragmentManager().removeOnBackStackChangedListener(this);
                }
            }
        });
    }

}
