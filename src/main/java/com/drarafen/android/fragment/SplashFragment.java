/*
 * Plays a splash sound while a text-to-speech engine starts up, then after a 1.2 second delay
 * opens either the main screen or sign-in and finishes the host activity. onInit sets speechReady
 * from the engine's callback, and the delayed runnable reads it. When speech is not ready yet, the
 * runnable asks the system to check voice data and possibly install it, and those results come
 * back through onActivityResult. Each of these branches, including a failure to start the check or
 * install activities, ends in onCheckCompleted, which chooses the next screen by login state and
 * credo acceptance.
 */
package com.drarafen.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.activity.SignInActivity;
import com.drarafen.android.service.PropertiesService;

/**
 * Shows splash screen
 */
public class SplashFragment extends BaseFragment implements TextToSpeech.OnInitListener {
    /**
     * Request codes that let onActivityResult tell the voice-data check from the install prompt;
     * any other code goes to the superclass.
     */
    private static final int ID_REQUEST_CHECK_TTS = 200;
    private static final int ID_REQUEST_INSTALL_TTS = 210;

    private MediaPlayer player;
    private TextToSpeech speech;
    private boolean speechReady;

    public SplashFragment() {
        super();
        // The player is created together with the fragment, so onViewCreated can load into it and
        // onDestroy can release it without null checks.
        player = new MediaPlayer();
    }

    @Override
    public void onCreate(@Nullable Bundle state) {
        super.onCreate(state);

        speechReady = false;
        speech = new TextToSpeech(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        View view = inflater.inflate(R.layout.splash, container, false);
        // The 1200 ms delay keeps the splash on screen and gives onInit time to report success
        // before speechReady is read.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (speechReady) {
                    onCheckCompleted();
                } else {
                    try {
                        // Check if speech data is installed
                        startActivityForResult(
                                new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
                                ID_REQUEST_CHECK_TTS
                        );
                    } catch (Exception exception) {
                        // If no activity handles the check intent, startActivityForResult throws
                        // and the splash moves straight on.
                        onCheckCompleted();
                    }
                }
            }
        }, 1200);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle state) {
        super.onViewCreated(view, state);

        try {
            // Open and start voice
            AssetFileDescriptor file = getContext().getAssets().openFd("sound/splash.mp3");

            try {
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                // The descriptor is closed once the player has been given its data source, and
                // also when setDataSource fails.
                file.close();
            }

            player.prepare();
            player.start();
        } catch (Exception exception) {
            // Skip and stay silent
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (speech != null) {
            speech.shutdown();
        }
        player.release();
    }

    @Override
    public void onActivityResult(int requestId, int resultCode, Intent data) {
        if (requestId == ID_REQUEST_CHECK_TTS) {
            // Only a passing check skips the install prompt. Any other result first offers
            // installation, and the install branch below continues whatever that result is.
            if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                try {
                    // Speech data missing, offer to install it
                    startActivityForResult(
                            new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA),
                            ID_REQUEST_INSTALL_TTS
                    );
                    return;
                } catch (Exception exception) {
                    // Skip and continue
                }
            }

            onCheckCompleted();
        } else if (requestId == ID_REQUEST_INSTALL_TTS) {
            onCheckCompleted();
        } else {
            super.onActivityResult(requestId, resultCode, data);
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            speechReady = true;
        }
    }

    /**
     * The activity check makes this do nothing once the activity is gone or finishing, including
     * after an earlier call here has already finished it.
     */
    private synchronized void onCheckCompleted() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (Session.isLogged() && PropertiesService.getInstance().isCredoAccepted()) {
            // User is logged-in and has accepted the credo
            startActivity(new Intent(activity, MainActivity.class));
        } else {
            startActivity(new Intent(activity, SignInActivity.class));
        }
        activity.finish();
    }
}
