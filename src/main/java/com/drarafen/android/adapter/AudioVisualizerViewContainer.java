/*
 * Exposes a row's waveform view and item id so captured waveform data can reach that row.
 */
package com.drarafen.android.adapter;

import android.support.annotation.NonNull;

import com.drarafen.android.view.AudioVisualizerView;

public interface AudioVisualizerViewContainer
{
	@NonNull AudioVisualizerView getVisualizerView();

	long getItemId();
}
