/*
 * Turns a recording into a published Record in three network steps. createRequest writes the
 * effected audio as an .mp3 next to the source file and asks the API for a presigned upload URL.
 * It then uploads the file to that URL and creates the record with the URL minus its query string,
 * plus location, length and type. Any unsuccessful response is thrown as built by onFailedRequest.
 * onSuccessRequest adds one to the session user's record count and logs an analytics event.
 */
package com.drarafen.android.loader;

import android.location.Location;
import android.os.Bundle;

import com.drarafen.android.App;
import com.drarafen.android.Session;
import com.drarafen.android.audio.EffectsWriter;
import com.drarafen.android.model.AudioEffectType;
import com.drarafen.android.model.PresignedUrl;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.MicBody;
import com.drarafen.android.service.model.MicHolderBody;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;
import retrofit2.Response;

public class UploadRecordTask extends BaseTask<Record> {
    public static final int ID = 435;

    /**
     * Variant for a known user: it adds "userId" and always sets forAdmin to false.
     */
    public static Bundle createArguments(long userId, File file, AudioEffectType effect,
                                         String type, int length, Location location) {
        Bundle args = createArguments(file, effect, type, length, location, false);
        args.putLong("userId", userId);
        return args;
    }

    public static Bundle createArguments(File file, AudioEffectType effect, String type, int length,
                                         Location location, boolean forAdmin) {
        Bundle args = new Bundle();
        args.putSerializable("file", file);
        args.putSerializable("effect", effect);
        args.putString("type", type);
        args.putInt("length", length);
        args.putBoolean("forAdmin", forAdmin);
        // A location at exactly latitude 0 and longitude 0 counts as absent. No coordinates are
        // stored, and createRequest later uses its default pair.
        if (location != null &&  (location.getLatitude() != 0 || location.getLongitude() != 0)) {
            args.putDouble("latitude", location.getLatitude());
            args.putDouble("longitude", location.getLongitude());
        }
        return args;
    }


    public UploadRecordTask(TaskResultListener taskListener, Bundle arguments) {
        super(taskListener, arguments);
    }

    @Override
    protected Call<Record> createRequest(Bundle arguments) throws Exception {
        File originalFile = (File) arguments.getSerializable("file");
        String name = originalFile.getName();
        // Drops the extension to build the output name, for example "take1.wav" becomes
        // "take1.mp3" and "take1" also becomes "take1.mp3".
        int posExt = name.lastIndexOf('.');
        if (posExt != -1) name = name.substring(0, posExt);
        File effectedFile = new File(originalFile.getParentFile(), name + ".mp3");
        // Clears any file left at the output path before the effect writer creates it.
        FileUtils.deleteQuietly(effectedFile);

        AudioEffectType type = (AudioEffectType) arguments.getSerializable("effect");
        // The effect is applied on the calling thread before any network step.
        new EffectsWriter().apply(originalFile, effectedFile, type);


        // get presigned url for mp3File upload
        Response<PresignedUrl> pUrlResp = APIService.getInstance().getUploadMicUrl(effectedFile.getName()).execute();
        // The upload URL is needed for the next step, so a failed response stops the task here by
        // throwing.
        if (!pUrlResp.isSuccessful()) throw onFailedRequest(pUrlResp);
        String presignedUrl = pUrlResp.body().getUrl();


        // uploads mp3File, returns url to uploaded mp3File
        String mimeType = arguments.getString("type");
        // The "type" argument is the content type of the upload and is also sent in the record
        // body.
        RequestBody file = RequestBody.create(MediaType.parse(mimeType), effectedFile);
        Response<Void> uploadResp = APIService.getUploadInstance().uploadRecord(presignedUrl, file).execute();
        if (!uploadResp.isSuccessful()) {
            throw onFailedRequest(uploadResp);
        }
        // The record stores the upload URL without its query, for example "a/b.mp3?sig=x" becomes
        // "a/b.mp3". A '?' at index 0 leaves the URL unchanged.
        int i = presignedUrl.indexOf('?');
        String sourceUrl = presignedUrl;
        if (i > 0) sourceUrl = sourceUrl.substring(0, i);


        // creates mic
        Long userId = arguments.containsKey("userId") ? arguments.getLong("userId") : null;
        // Fallback coordinates, used when createArguments stored no location.
        double latitude = arguments.containsKey("latitude") ? arguments.getDouble("latitude") : 34.0522;
        double longitude = arguments.containsKey("longitude") ? arguments.getDouble("longitude") : -118.2437;
        return APIService.getInstance().createMic(new MicHolderBody(
                new MicBody(userId, latitude, longitude, sourceUrl, mimeType,
                        arguments.getInt("length"), arguments.getBoolean("forAdmin"))
        ));
    }

    @Override
    protected Record onSuccessRequest(Response<Record> response) {
        // The count is only updated when a user is in the session; listeners are then told about
        // the change.
        User user = Session.getUser();
        if (user != null) {
            user.getStats().addMicsCount(1);
            Session.notifyUserUpdated();
        }
        // The recording length is sent as text in the analytics event.
        App.trackAnalyticsEvent("Mic", "RecordMic", Integer.toString(getArguments().getInt("length")));
        return super.onSuccessRequest(response);
    }

    @Override
    public int getId() {
        return ID;
    }
}
