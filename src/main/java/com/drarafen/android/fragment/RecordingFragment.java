/*
 * Records microphone audio to a WAV file in the cache directory while showing a live spectrum,
 * elapsed time and progress, then returns the file to the hosting activity as its result. Once the
 * view exists, the fragment either delivers an already finished recording or checks the record
 * permission and starts an AudioFetcherThread. That thread reads PCM chunks, writes them through
 * WavFileWriter, passes FFT magnitudes to the listener and stops on its own near 20 seconds. Chunk
 * updates reach the UI through the base fragment's handler, and completion is posted there too and
 * ends the activity. The activity gets a result only when the take lasts at least one second and
 * was not cancelled.
 */
package com.drarafen.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelderix.android.util.Logger;
import com.drarafen.android.App;
import com.drarafen.android.R;
import com.drarafen.android.audio.RealDoubleFFT;
import com.drarafen.android.audio.WavFileWriter;
import com.drarafen.android.model.AudioEffectType;
import com.drarafen.android.util.PlaybackUtils;
import com.drarafen.android.view.AudioVisualizerView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment для записи аудио
 */
public class RecordingFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Message id for chunk updates; it shares the value 100 with a permission request code, but
     * the two are matched in separate callbacks.
     */
    private static final int ID_MESSAGE_UPDATE_VISUALIZER = 100;

    /**
     * 16-bit stereo at 16 kHz is 4 bytes per frame, so one second of audio is 64,000 bytes; the
     * same three values configure both AudioRecord and WavFileWriter.
     */
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    private static final int SAMPLE_RATE = 16000;

    private static final int ID_REQUEST_RECORD_PERMISSION = 100;
    private static final int ID_REQUEST_RECORD_ENABLE_PERMISSION = 110;

    /**
     * Bounds in milliseconds of elapsed capture time: shorter takes produce no result, and the
     * capture loop stops before passing the upper one, which is also the progress bar's maximum.
     */
    private static final int RECORDING_MIN_LIMIT = 1000;    //1s
    private static final int RECORDING_MAX_LIMIT = 20000;   //20s

    private Unbinder unbinder;
    @BindView(R.id.recording_title) public TextView titleView;
    @BindView(R.id.recording_time) public TextView timeView;
    @BindView(R.id.recording_progress) public ProgressBar progressView;
    @BindView(R.id.recording_visualiser) public AudioVisualizerView visualizerView;

    /**
     * Set by initAudioRecorder from getMinBufferSize and used as the per-read byte count of the
     * capture thread.
     */
    private int bufferSize;
    private AudioRecord audioRecord;
    /**
     * Once set by cancelRecording it stays true, so finishRecording never returns a result for
     * this instance.
     */
    private boolean cancelling;
    private AudioFetcherThread fetcherThread;
    private AudioEffectType effect;
    private File outFile;
    /**
     * Recorded length in milliseconds, updated from each chunk on the capture thread and from the
     * final value on completion. It is saved with outFile so a recreated fragment can still
     * deliver the recording.
     */
    private long outFileLen;

    /**
     * The effect is only passed through to the result; forAdmin swaps the title and is echoed in
     * the result as ForAdmin.
     */
    public static RecordingFragment createInstance(AudioEffectType effect, boolean forAdmin) {
        Bundle args = new Bundle();
        args.putSerializable("audioFilter", effect);
        args.putBoolean("forAdmin", forAdmin);
        RecordingFragment fragment = new RecordingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("outFile", outFile);
        outState.putLong("outFileLen", outFileLen);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        effect = (AudioEffectType) args.getSerializable("audioFilter");

        // A restored instance keeps the earlier file instead of starting a new one, which lets
        // onViewCreated hand it back directly.
        if (savedInstanceState != null) {
            outFile = (File) savedInstanceState.getSerializable("outFile");
            outFileLen = savedInstanceState.getLong("outFileLen");
        } else {
            File outDir;
            // Falls back to the internal cache when there is no external cache directory; the file
            // name is Rec followed by the current time in milliseconds.
            File cacheDir = getContext().getExternalCacheDir();
            if (cacheDir == null) {
                outDir = new File(getContext().getCacheDir(), "Records");
            } else {
                outDir = new File(cacheDir, "10-4_Records");
            }
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            outFile = new File(outDir, "Rec" + System.currentTimeMillis() + ".wav");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recording, container, false);
        unbinder = ButterKnife.bind(this, v);

        boolean isForAdmin = getArguments().getBoolean("forAdmin");
        if (isForAdmin) {
            titleView.setText(R.string.recording_feedback_title);
        }

        progressView.setMax(RECORDING_MAX_LIMIT);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If a usable recording already exists, as after recreation, the result is returned and no
        // new capture starts.
        if (finishRecording())
            return;

        // Without the permission, the answer comes through onRequestPermissionsResult and
        // EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(getContext(), android.Manifest.permission.RECORD_AUDIO)) {
            startRecording();
        } else {
            EasyPermissions.requestPermissions(
                    this, getString(R.string.permissions_recording),
                    ID_REQUEST_RECORD_PERMISSION, android.Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Capture is stopped before unbinding; chunk messages still queued then meet null views,
        // which handleMessage checks for.
        stopRecording();

        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final cleanup; stopping again here is harmless because stopRecording only interrupts a
        // thread that is running.
        releaseAudioRecorder();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code of the app-settings dialog: after the user returns from settings the
        // permission is checked again, and the activity ends if it is still missing.
        if (requestCode == ID_REQUEST_RECORD_ENABLE_PERMISSION) {
            if (EasyPermissions.hasPermissions(getContext(), android.Manifest.permission.RECORD_AUDIO)) {
                startRecording();
            } else {
                getActivity().finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        startRecording();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial leads to the system settings screen; a plain denial ends the activity
        // without setting a result here.
        if (EasyPermissions.permissionPermanentlyDenied(this, android.Manifest.permission.RECORD_AUDIO)) {
            new AppSettingsDialog.Builder(this)
                    .setRequestCode(ID_REQUEST_RECORD_ENABLE_PERMISSION)
                    .setRationale(R.string.permissions_recording)
                    .setPositiveButton(R.string.dialog_button_yes)
                    .setNegativeButton(R.string.dialog_button_cancel)
                    .build().show();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == ID_MESSAGE_UPDATE_VISUALIZER) {
            // timeView is null once the views are unbound, so late chunk messages are dropped but
            // still reported as handled.
            if (timeView != null) {
                RecordingChunk msgData = (RecordingChunk) msg.obj;
                visualizerView.setData(msgData.data);
                // Chunk length is in milliseconds, e.g. 2500 becomes 2.5 seconds for the label and
                // 2500 of 20000 on the progress bar.
                timeView.setText(PlaybackUtils.formatPlaybackTime((float) msgData.length / 1000));
                progressView.setProgress((int) msgData.length);
            }
            return true;
        }

        return super.handleMessage(msg);
    }

    @OnClick(R.id.recording_stop)
    public void onStopRecordingClick() {
        stopRecording();
    }

    /**
     * Returns true only after setting RESULT_OK and finishing the activity. A missing or empty
     * file, a detached fragment, a cancel or a take under 1000 ms returns false with nothing done,
     * e.g. a 900 ms take is discarded.
     */
    private boolean finishRecording() {
        if (!outFile.exists() || outFile.length() == 0
                || getActivity() == null
                || cancelling
                || outFileLen < RECORDING_MIN_LIMIT
        )
            return false;

        Intent i = new Intent();
        i.putExtra("RecordFile", outFile);
        i.putExtra("RecordLength", outFileLen);
        i.putExtra("RecordType", "audio/mp3");
        i.putExtra("AudioFilter", effect);
        i.putExtra("ForAdmin", getArguments().getBoolean("forAdmin"));

        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();

        return true;
    }

    private boolean initAudioRecorder() {
        // An initialized recorder is reused. Any exception is logged and falls through to the
        // final state check, so callers only see a boolean.
        if (this.audioRecord != null && this.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            return true;
        }
        try {
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
            this.audioRecord.getState();
        } catch (Exception e) {
            Logger.error("AudioFetcher", "Failed to init AudioRecord", e);
        }
        return this.audioRecord != null && this.audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }

    private void releaseAudioRecorder() {
        stopRecording();
        // Interrupting lets the thread leave its loop and reach its own finally block.
        if (fetcherThread != null && fetcherThread.running) {
            fetcherThread.interrupt();
        }
        // A capture thread still running owns the recorder and releases it itself when it ends.
        if (audioRecord != null && (fetcherThread == null || !fetcherThread.isAlive())) {
            try {
                audioRecord.release();
            } catch (Exception e) {
                Logger.error("AudioFetcher", "Failed to release AudioRecord", e);
            }
            audioRecord = null;
        }
    }

    /**
     * Repeat calls are ignored, so the analytics event is sent once. The capture thread still ends
     * normally, and its completion closes the screen without a result because cancelling blocks
     * finishRecording.
     */
    public void cancelRecording() {
        if (cancelling)
            return;
        App.trackAnalyticsEvent("Mic", "CancelMic");
        cancelling = true;
        if (fetcherThread != null && fetcherThread.running) {
            fetcherThread.interrupt();
        }
    }

    /**
     * Only signals the thread; saving and the result come later, when the thread calls
     * onRecordingComplete. Returns whether a running thread was signalled.
     */
    private boolean stopRecording() {
        if (fetcherThread != null && fetcherThread.running) {
            fetcherThread.interrupt();
            return true;
        }
        return false;
    }

    private void startRecording() {
        // A capture already in progress is kept and just given the listener again.
        if (fetcherThread != null && fetcherThread.running) {
            fetcherThread.listener = this.listener;
            return;
        }
        // Nothing starts if the recorder cannot be initialized, so the screen stays open without
        // capture.
        if (!initAudioRecorder())
            return;

        fetcherThread = new AudioFetcherThread(audioRecord, bufferSize, outFile);
        fetcherThread.listener = this.listener;
        fetcherThread.start();
    }

    /**
     * Both callbacks run on the capture thread; chunk data crosses to the UI as a message and
     * completion as a posted runnable.
     */
    private final RecordingDataListener listener = new RecordingDataListener() {
        @Override
        public void onRecordingDataChunk(RecordingChunk chunk) {
            outFileLen = chunk.length;
            handler.sendMessage(handler.obtainMessage(ID_MESSAGE_UPDATE_VISUALIZER, chunk));
        }

        @Override
        public void onRecordingComplete(final long length) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    outFileLen = length;
                    // The activity is finished even when finishRecording declined, so short or
                    // cancelled takes close the screen too.
                    finishRecording();
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });
        }
    };

    /**
     * Spectrum magnitudes plus the elapsed milliseconds at which the chunk was read.
     */
    private static class RecordingChunk {
        final double[] data;
        final long length;

        public RecordingChunk(double[] data, long length) {
            this.data = data;
            this.length = length;
        }
    }

    private interface RecordingDataListener {
        void onRecordingDataChunk(RecordingChunk chunk);
        void onRecordingComplete(long length);
    }

    /**
     * Runs one capture session and cannot be restarted, since run releases the AudioRecord in its
     * finally block.
     */
    private static class AudioFetcherThread extends Thread {

        private final AudioRecord audioRecord;
        private final int bufferSize;
        private final File outFile;
        /**
         * Volatile because interrupt and the fragment touch it from other threads; it is true from
         * the start of run until an interrupt or the end of run.
         */
        private volatile boolean running;
        /**
         * Assigned by the fragment before start; startRecording may assign it again while the
         * thread runs.
         */
        private RecordingDataListener listener;
        private long recordedTime;

        public AudioFetcherThread(AudioRecord audioRecord, int bufferSize, File outFile) {
            super();
            this.audioRecord = audioRecord;
            this.bufferSize = bufferSize;
            this.outFile = outFile;
        }

        @Override
        public void interrupt() {
            running = false;
            super.interrupt();
        }

        @Override
        public void run() {
            WavFileWriter wavFileWriter = null;
            try {
                running = true;
                byte[] buffer = new byte[bufferSize];
                // The transform size is half the byte buffer, i.e. the number of 16-bit samples in
                // a full read.
                RealDoubleFFT transformer = new RealDoubleFFT(bufferSize / 2);

                wavFileWriter = new WavFileWriter(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, outFile);
                wavFileWriter.prepare();

                int bytesReadCount;
                long chunkIndex = 0;
                double[] consumedBuffer;
                double[] drawBuffer;
                RecordingChunk chunk;
                long startTime = System.currentTimeMillis();
                long lastTime = 0;
                long estimateNextChunkTime = 0;

                audioRecord.startRecording();

                // stop before the next chunk would pass the maximum length
                while (!isInterrupted()
                        && lastTime + estimateNextChunkTime / 2 < RECORDING_MAX_LIMIT
                        ) {
                    // Blocking read of up to bufferSize bytes; the count it returns bounds both
                    // the WAV write and the sample conversion.
                    bytesReadCount = audioRecord.read(buffer, 0, bufferSize);
                    chunkIndex++;

                    wavFileWriter.write(buffer, bytesReadCount);
                    lastTime = System.currentTimeMillis() - startTime;
                    recordedTime = lastTime;

                    // The FFT work is skipped when no listener is attached, but the audio is still
                    // written.
                    if (listener != null) {
                        consumedBuffer = byteToDouble(buffer, bytesReadCount);
                        transformer.ft(consumedBuffer);
                        drawBuffer = fetchAmplitude(consumedBuffer);
                        chunk = new RecordingChunk(drawBuffer, lastTime);
                        listener.onRecordingDataChunk(chunk);
                    }

                    // Average chunk duration so far, e.g. 19968 ms over 156 reads gives 128; the
                    // loop then tests 19968 + 64 = 20032 against 20000 and stops.
                    estimateNextChunkTime = Math.round((double) lastTime / chunkIndex);
                }
            } catch (Exception e) {
                Logger.error("AudioFetcher", "Failed to fetch audio", e);
            } finally {
                // Released here whether the loop ended normally, by interrupt or by an exception.
                audioRecord.release();

                if (wavFileWriter != null) {
                    try {
                        wavFileWriter.close();
                    } catch (IOException e) {
                        Logger.error("AudioFetcher", "Failed to close file", e);
                    }
                }
            }

            // Completion is reported after the file is closed, so finishRecording sees the final
            // file length.
            running = false;
            if (listener != null) {
                listener.onRecordingComplete(recordedTime);
            }
        }

        /**
         * Treats consecutive values as pairs and takes the length of each pair, halving the array,
         * e.g. 3 and 4 give 5.
         */
        private double[] fetchAmplitude(double[] consumedBuffer) {
            double[] res = new double[consumedBuffer.length / 2];
            for (int i = 0; i < res.length; i++) {
                res[i] = Math.hypot(consumedBuffer[2 * i], consumedBuffer[2 * i + 1]);
            }
            return res;
        }

        /**
         * Decodes little-endian signed 16-bit samples scaled to about -1..1: bytes 0x34, 0x12 give
         * 4660 / 32767 ≈ 0.142. The low byte is masked so its sign bit cannot spread, and the
         * shifted high byte carries the sign.
         */
        private static double[] byteToDouble(byte[] buf, int bufferReadResult) {
            double[] res = new double[bufferReadResult / 2];
            for (int i = 0; i < res.length; i++) {
                res[i] = ((buf[2 * i] & 0xFF) | buf[2 * i + 1] << 8) / 32767.0;
            }
            return res;
        }
    }
}
