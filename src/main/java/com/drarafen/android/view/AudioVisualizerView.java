/*
 * Animated audio level meter drawn as mirrored columns of blocks. setData reduces an input array
 * to seven logarithmic bands, keeps the upper six as targets in aimData and restarts a Handler
 * loop. Each loop step, about every 100 ms, moves the drawn levels and peak markers toward those
 * targets and invalidates, and onDraw paints the resulting paths into four mirrored quadrants. The
 * loop stops rescheduling once every peak is zero, and aimData is the lock shared by feeding and
 * animating code.
 */
package com.drarafen.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;

import com.drarafen.android.R;
import com.drarafen.android.util.ThemeUtils;

import java.util.Arrays;

public class AudioVisualizerView extends View implements Handler.Callback {
	private final int ID_MESSAGE_UPDATE = 1;
	private final int UPDATE_INTERVAL = 100;
	private final int PEAK_FALL_DELAY = 500;
	private final int DATA_FALL_TIME = 1200;
	private final int DATA_COLUMNS = 6;

	private int lineHeight;
	private int columnSpace;
	private int rowSpace;
	private int dataRows = 20;
	/**
	 * Starts at zero, so the first update gets a huge delta and curData drops straight to aimData;
	 * the same happens after a long idle pause.
	 */
	private long lastUpdateTime;

	private Paint linePaint = new Paint();
	private Paint dataPaint = new Paint();
	private final double curData[] = new double[DATA_COLUMNS];
	private final double aimData[] = new double[DATA_COLUMNS];
	private final double peakData[] = new double[DATA_COLUMNS];
	private final long peakTime[] = new long[DATA_COLUMNS];

	private Handler handler = new Handler(this);
	private Path blocksPath = new Path();
	private Path linesPath = new Path();

	public AudioVisualizerView(Context context) {
		super(context);
		init(context, null);
	}

	public AudioVisualizerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AudioVisualizerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AudioVisualizerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	public void setDataRows(int rows) {
		dataRows = rows;
		postInvalidate();
	}

	@Override
	public boolean handleMessage(Message msg) {
		long cur = System.currentTimeMillis();
		double delta = (cur - lastUpdateTime) / (double) DATA_FALL_TIME;

		// Skips steps that would fall less than one pixel, e.g. height 300 after 3 ms gives delta
		// 0.0025 and 0.75 px; lastUpdateTime is kept, so elapsed time accumulates.
		if (getHeight() * delta < 1.0d) {
			// Skip this update.
			handler.sendEmptyMessageDelayed(msg.what, UPDATE_INTERVAL);
			return true;
		}

		boolean stopped = true;

		synchronized (aimData) {
			for (int i = 0, l = aimData.length; i < l; ++i) {
				// Levels jump up to a new target at once but fall only by delta per step, never
				// below the target.
				curData[i] = Math.max(aimData[i], curData[i] - delta);
				if (aimData[i] > peakData[i]) {
					peakData[i] = aimData[i];
					peakTime[i] = cur;
				} else if (cur - peakTime[i] > PEAK_FALL_DELAY) {
					peakData[i] = Math.max(curData[i], peakData[i] - delta);
				}

				if (stopped) {
					stopped = peakData[i] == 0;
				}
			}
		}

		lastUpdateTime = cur;
		invalidate();

		// Rescheduling only while some peak is non-zero ends the loop once everything has drained.
		if (!stopped) {
			handler.sendEmptyMessageDelayed(msg.what, UPDATE_INTERVAL);
		}

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int halfWidth = (int) Math.floor(getWidth() * 0.5f);
		int halfHeight = (int) Math.floor(getHeight() * 0.5f);

		// Fits eleven columns and ten gaps across the width: width 320 and gap 4 give floor(280 /
		// 11) = 25, cut to 24, since an even width keeps the centre column exactly on halfWidth.
		int columnWidth = (int) Math.floor((halfWidth * 2.0f - columnSpace * (curData.length * 2 - 2))
				/ (curData.length * 2 - 1));
		columnWidth = ((columnWidth % 2) != 0) ? columnWidth - 1 : columnWidth;

		int centerY = Math.round(halfHeight);
		int rowHeight = Math.round((centerY - lineHeight - rowSpace * 2.0f) / dataRows);

		int columnLeft = Math.round(halfWidth + columnWidth * 0.5f + columnSpace);
		blocksPath.reset();
		linesPath.reset();

		for (int i = 0; i < curData.length - 1; ++i) {
			int itemLeft = columnLeft + (columnWidth + columnSpace) * i;
			drawBar(i + 1, columnWidth, rowHeight, itemLeft, centerY, blocksPath, linesPath);
		}

		// The right-hand bars 1 to 5 are painted mirrored through the centre into the lower left,
		// then mirrored horizontally into the upper left.
		canvas.save();
		canvas.scale(-1, -1, halfWidth, halfHeight);
		canvas.drawPath(blocksPath, dataPaint);
		canvas.drawPath(linesPath, linePaint);
		canvas.restore();

		canvas.save();
		canvas.scale(-1, 1, halfWidth, halfHeight);
		canvas.drawPath(blocksPath, dataPaint);
		canvas.drawPath(linesPath, linePaint);
		canvas.restore();

		// The centre bar is appended only now because it is centred on halfWidth, so the
		// horizontal mirrors would just repaint it; the last two draws give the right side and
		// centre, upright and flipped below.
		drawBar(0, columnWidth, rowHeight, columnLeft - (columnWidth + columnSpace), centerY, blocksPath, linesPath);
		canvas.drawPath(blocksPath, dataPaint);
		canvas.drawPath(linesPath, linePaint);

		canvas.save();
		canvas.scale(1, -1, halfWidth, halfHeight);
		canvas.drawPath(blocksPath, dataPaint);
		canvas.drawPath(linesPath, linePaint);
		canvas.restore();
	}

	private void drawBar(int index, int columnWidth, int rowHeight, int columnLeft, int columnBottom,
											 Path blocksPath, Path linesPath) {
		RectF itemRect = new RectF();

		if (curData[index] > 0.0d) {
			// Number of whole blocks: centerY 150, rowHeight 7 and level 0.5 give round(75 / 7) =
			// 11.
			int itemHeight = (int) Math.round(columnBottom * Math.min(curData[index], 1.0d) / rowHeight);
			// The rect starts one row below centre and moves up before each add, so the first
			// block sits just above centerY with rowSpace gaps.
			itemRect.set(columnLeft, columnBottom + rowSpace,
					columnLeft + columnWidth, columnBottom + rowHeight - rowSpace);
			for (int j = 0; j < itemHeight; ++j) {
				itemRect.top -= rowHeight;
				itemRect.bottom -= rowHeight;
				blocksPath.addRect(itemRect, Path.Direction.CW);
			}
		}

		if (peakData[index] > 0.0d) {
			// Snapped to whole rows so the line sits just above a block: 11 rows of 7 px put the
			// top at 150 + 1 - 77 = 74 and the line at 71 to 73.
			int peakHeight = (int) Math.round(columnBottom * Math.min(peakData[index], 1.0d) / rowHeight) * rowHeight;
			itemRect.top = columnBottom + rowSpace - peakHeight;
			linesPath.addRect(columnLeft, itemRect.top - lineHeight - rowSpace,
					columnLeft + columnWidth, itemRect.top - rowSpace, Path.Direction.CW);
		} else {
			linesPath.addRect(columnLeft, columnBottom - lineHeight / 2.0f,
					columnLeft + columnWidth, columnBottom + lineHeight / 2.0f, Path.Direction.CW);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (!enabled) {
			synchronized (aimData) {
				Arrays.fill(aimData, 0.0d);
				// Each handled message reschedules itself, so pending ones are removed to keep a
				// single loop; the new one lets the bars drain to zero.
				handler.removeMessages(ID_MESSAGE_UPDATE);
				handler.sendEmptyMessage(ID_MESSAGE_UPDATE);
			}
		}
	}

	public void clearData() {
		handler.removeMessages(ID_MESSAGE_UPDATE);

		synchronized (aimData) {
			Arrays.fill(aimData, 0.0d);
			Arrays.fill(curData, 0.0d);
			Arrays.fill(peakData, 0.0d);
			invalidate();
		}
	}

	public void setData(byte[] data) {
		if (!isEnabled()) {
			return;
		}

		int bandsCount = 7;
		int numSamples = data.length / 2;
		double[] bands = new double[bandsCount];
		// Band widths grow by factor b from a start size chosen so all seven sum to numSamples:
		// 1024 bytes give 512 samples, b capped at 1.5 and widths 15, 23, 35, 53, 80, 120, 181.
		double b = Math.min(1.5d, Math.pow(numSamples + 1, 1.0d / bands.length));
		double samplesPerBand = numSamples / (Math.pow(b, bands.length) - 1.0d) * (b - 1.0d);
		int readIndex = 0;

		for (int bandIndex = 0; bandIndex < bands.length; ++bandIndex) {
			// Flooring keeps the total within numSamples; with no samples b is 1, the width is
			// NaN, casts to 0 and every band is zero.
			int samplesEnd = (int) Math.floor(samplesPerBand) + readIndex;
			double maxMagnitude = 0.0d;

			for (; readIndex < samplesEnd; ++readIndex) {
				// Each pair of bytes is taken as the two components of one value and reduced to
				// its Euclidean length.
				double magnitude = Math.hypot(data[readIndex * 2], data[readIndex * 2 + 1]);
				maxMagnitude = Math.max(magnitude, maxMagnitude);
			}

			// Magnitudes under 2 count as silence; others map logarithmically, so 160 and above
			// give 1.0 and 40 gives about 0.73.
			bands[bandIndex] = (maxMagnitude < 2.0d) ? 0.0d :
					Math.min(1.0d, Math.log(maxMagnitude) / Math.log(160.0d));
			samplesPerBand *= b;
		}

		setDataPeaks(bands);
	}

	public void setData(double[] data) {
		if (!isEnabled()) {
			return;
		}

		int bandsCount = 7;
		int numSamples = data.length;
		double[] bands = new double[bandsCount];
		double b = Math.min(1.5d, Math.pow(numSamples + 1, 1.0d / bands.length));
		double samplesPerBand = numSamples / (Math.pow(b, bands.length) - 1.0d) * (b - 1.0d);
		int readIndex = 0;

		for (int bandIndex = 0; bandIndex < bands.length; ++bandIndex) {
			int samplesEnd = (int) Math.floor(samplesPerBand) + readIndex;
			double maxMagnitude = 0.0d;

			for (; readIndex < samplesEnd; ++readIndex) {
				maxMagnitude = Math.max(data[readIndex], maxMagnitude);
			}

			bands[bandIndex] = (maxMagnitude < 2.0d) ? 0.0d :
					Math.min(1.0d, Math.log(maxMagnitude) / Math.log(160.0d));
			samplesPerBand *= b;
		}

		setDataPeaks(bands);
	}

	private void setDataPeaks(double[] newData) {
		synchronized (aimData) {
			if (isArraysEquals(newData, 1, aimData)) {
				return;
			}

			// Band 0 is dropped; bands 1 to 6 become the six column targets.
			System.arraycopy(newData, 1, aimData, 0, aimData.length);
		}

		handler.removeMessages(ID_MESSAGE_UPDATE);
		handler.sendEmptyMessage(ID_MESSAGE_UPDATE);
	}

	private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
		int color = ThemeUtils.getThemeColor(context, android.R.attr.textColorPrimary);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AudioVisualizerView, 0, 0);
			try {
				if (a.hasValue(R.styleable.AudioVisualizerView_visualizerLineColor)) {
					color = a.getColor(R.styleable.AudioVisualizerView_visualizerLineColor, color);
				}
			} finally {
				a.recycle();
			}
		}

		float density = context.getResources().getDisplayMetrics().density;
		lineHeight = Math.round(2 * density);
		columnSpace = Math.round(4 * density);
		rowSpace = Math.max(1, Math.round(1 * density));

		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(color);

		dataPaint.setStyle(Paint.Style.FILL);
		dataPaint.setColor(ResourcesCompat.getColor(context.getResources(),
				R.color.visualizer_data, context.getTheme()));
	}

	private static boolean isArraysEquals(double[] newArr, int i, double[] arr) {
		for (int j = i; j < newArr.length; ++j) {
			if (newArr[j] != arr[j - i]) {
				return false;
			}
		}
		return true;
	}
}
