/*
 * Turns a Record into UI actions and text. The Fragment overload of openExternalLink picks a link
 * type from the record kind, or shows a chooser when an audio record has both Play and Spotify
 * links, and hands off to the Context overload. That overload tracks an analytics event, reads the
 * link and starts an ACTION_VIEW intent. The other helpers build the background URL and the
 * location-plus-date caption.
 */
package com.drarafen.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.drarafen.android.App;
import com.drarafen.android.R;
import com.drarafen.android.fragment.AudioLinksChooserDialogFragment;
import com.drarafen.android.model.Location;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.RecordLinkType;
import com.drarafen.android.model.RecordLinks;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class UIUtils {
	/**
	 * Returns false when the record has no links or is neither a text nor an audio record; the
	 * chooser branch returns true without opening anything itself.
	 */
	public static boolean openExternalLink(Fragment fragment, @NonNull Record record) {
		RecordLinks recordLinks = record.getLinks();
		if (recordLinks == null) {
			return false;
		}

		if (PlaybackUtils.isTextRecord(record)) {
			return openExternalLink(fragment.getContext(), RecordLinkType.WEB, recordLinks);
		} else if (PlaybackUtils.isAudioRecord(record)) {
			if (recordLinks.getPlayLink() != null) {
				if (recordLinks.getSpotifyLink() != null) {
					// Show Chooser
					AudioLinksChooserDialogFragment.createInstance(recordLinks)
							.show(fragment.getFragmentManager(), "audioLinkChooser");
					return true;
				} else {
					return openExternalLink(fragment.getContext(), RecordLinkType.PLAY, recordLinks);
				}
			} else {
				// Reached when there is no Play link; if the Spotify link is null too, the
				// overload returns false.
				return openExternalLink(fragment.getContext(), RecordLinkType.SPOTIFY, recordLinks);
			}
		}

		return false;
	}

	public static boolean openExternalLink(Context context, RecordLinkType linkType, @NonNull RecordLinks links) {
		String uri = null;
		switch (linkType) {
			case WEB:
				// Each case tracks its event before the null check below, so the event is sent
				// even when that link is missing.
				App.trackAnalyticsEvent("Recording", "OpenLink", "Web");
				uri = links.getWebLink();
				break;
			case PLAY:
				App.trackAnalyticsEvent("Recording", "OpenLink", "PlayMusic");
				uri = links.getPlayLink();
				break;
			case SPOTIFY:
				App.trackAnalyticsEvent("Recording", "OpenLink", "Spotify");
				uri = links.getSpotifyLink();
				break;
			default:
		}

		if (uri == null) {
			return false;
		}

		// If starting the activity throws, the exception message is shown as a short toast and the
		// method still returns true.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (Exception ex) {
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}

		return true;
	}

	public static String getRecordBackground(@NonNull Record record) {
		return StringUtils.isEmpty(record.getBackgroundImageUrl()) ?
				record.getUser().getBackgroundImageUrl() :
				record.getBackgroundImageUrl();
	}

	/**
	 * With city Springfield and state code IL the result is "Springfield, IL "; with only a city
	 * it is "Springfield, "; without a location it is empty. getRecordInfo appends the date text
	 * straight after it.
	 */
	public static String getRecordLocation(@NonNull Record record) {
		Location location = record.getLocation();
		if (location == null) {
			return "";
		}
		StringBuilder locationBuilder = new StringBuilder();
		if (!StringUtils.isEmpty(location.getCity())) {
			locationBuilder.append(location.getCity());
			locationBuilder.append(", ");
		}
		if (!StringUtils.isEmpty(location.getStateCode())) {
			locationBuilder.append(location.getStateCode());
			locationBuilder.append(' ');
		}
		return locationBuilder.toString();
	}

	public static String getRecordInfo(Context context, @NonNull Record record) {
		return getRecordLocation(record) +
				context.getString(R.string.main_content_record_info, new Date(record.getCreatedAt()));
	}
}
