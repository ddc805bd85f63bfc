/*
 * Plays a bundled tutorial audio clip with play/pause and repeat buttons, and feeds the clip's FFT
 * data to an on-screen visualizer. The playerReset flag records whether the single MediaPlayer has
 * no clip loaded. When it is set, onPlayClick loads and starts the clip; otherwise it toggles
 * pause. onPause and load failures put the player back into the reset state. When the player
 * reports it is prepared, its audio session drives a Visualizer that pushes FFT bytes to
 * visualizerView. Record-audio permission is requested on first creation, and a settings dialog
 * opens when that permission is permanently denied.
 */
package com.drarafen.android.fragment;

import android.Manifest;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelderix.android.util.Logger;
import com.drarafen.android.R;
import com.drarafen.android.view.AudioVisualizerView;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Shows the tutorial with audio playback and a visualizer
 */
public class TutorialFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    private static final int ID_REQUEST_RECORD_PERMISSION = 100;

    @BindView(R.id.tutorial_visualizer) public AudioVisualizerView visualizerView;
    @BindView(R.id.tutorial_playback_play) public View playView;

    private MediaPlayer player;
    private Visualizer visualizer;
    private Unbinder unbinder;
    /**
     * True while the player holds no data source. It starts true and is cleared only after a
     * successful prepare and start in onPlayClick.
     */
    private boolean playerReset;

    /**
     * Rebuilds the visualizer each time the player reports it is prepared, since the visualizer is
     * tied to the player's audio session.
     */
    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            createVisualizer();
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            // Rewinding on completion lets the next play click start from the beginning without
            // reloading, because playerReset stays false.
            player.seekTo(0);
            // playView is null once the views have been unbound, and completion can still arrive
            // after that.
            if (playView != null) {
                playView.setSelected(false);
            }
        }
    };

    public TutorialFragment() {
        super();

        player = new MediaPlayer();
        playerReset = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        View view = inflater.inflate(R.layout.tutorial, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle state) {
        super.onViewCreated(view, state);

        // A null state means first creation, so the permission prompt is not repeated when the
        // fragment is recreated from saved state.
        if (state == null && !EasyPermissions.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)) {
            // We do not have permission to record audio
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.permissions_recording),
                    ID_REQUEST_RECORD_PERMISSION,
                    Manifest.permission.RECORD_AUDIO
            );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The visualizer is released on pause, and createVisualizer makes a new one on the next
        // prepare.
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }

        // Leaving the screen stops and resets the player and sets playerReset, so the next play
        // click reloads the asset from scratch.
        if (!playerReset) {
            playerReset = true;
            player.stop();
            // Keep the player reusable for the next playback
            player.reset();
            playView.setSelected(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop is called only when a clip was loaded, which playerReset tracks, before the player
        // is released for good.
        if (!playerReset) {
            player.stop();
        }
        player.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Do nothing
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial of the record permission opens the settings dialog; an ordinary
        // denial does nothing here.
        if (requestCode == ID_REQUEST_RECORD_PERMISSION &&
                EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.RECORD_AUDIO)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.permissions_recording)
                    .setPositiveButton(R.string.dialog_button_yes)
                    .setNegativeButton(R.string.dialog_button_cancel)
                    .build()
                    .show();
        }
    }

    @OnClick(R.id.tutorial_playback_repeat)
    public void onRepeatClick() {
        // With nothing loaded, repeat acts like play. Otherwise it rewinds, resumes if paused, and
        // marks the play button as playing.
        if (playerReset) {
            onPlayClick();
        } else {
            player.seekTo(0);
            if (!player.isPlaying()) {
                player.start();
            }
            playView.setSelected(true);
        }
    }

    @OnClick(R.id.tutorial_playback_play)
    public void onPlayClick() {
        if (playerReset) {
            try {
                // Open and start voice
                AssetFileDescriptor file = getContext().getAssets().openFd("sound/tutorial.mp3");

                try {
                    // openFd returns a descriptor into the package with an offset and a length, so
                    // all three are passed to pick out just this asset.
                    player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                } finally {
                    file.close();
                }

                player.setOnPreparedListener(preparedListener);
                player.setOnCompletionListener(completionListener);
                player.prepare();
                player.start();

                playerReset = false;
                playView.setSelected(true);
            } catch (Exception exception) {
                // Any failure while loading, preparing or starting returns the player to the reset
                // state, so the next click tries again from the start.
                playerReset = true;
                player.reset();
                playView.setSelected(false);
            }
        } else if (player.isPlaying()) {
            player.pause();
            playView.setSelected(false);
        } else {
            player.start();
            playView.setSelected(true);
        }
    }

    private void createVisualizer() {
        if (visualizerView == null) {
            return;
        }

        if (visualizer != null) {
            visualizer.release();
        }

        // Session 0 would attach a Visualizer to the global output mix instead of this player, so
        // no visualizer is made in that case.
        int audioSession = player.getAudioSessionId();
        if (audioSession == 0) {
            return;
        }

        try {
            // Create visualizer
            visualizer = new Visualizer(audioSession);
            // Index 1 of getCaptureSizeRange is the largest capture size, which gives the most FFT
            // data per capture.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Captures at half the maximum rate with waveform off and FFT on, so only
            // onFftDataCapture receives data.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    // We do not need...
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    if (visualizerView != null) {
                        visualizerView.setData(fft);
                    }
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (Exception exception) {
            Logger.error("UIUtils", "Failed to init visualizer", exception);
        }
    }
}
