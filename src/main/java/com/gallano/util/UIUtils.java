package com.gallano.util;

import air.fyzb3.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts and dialogs shared by the screens. Toasts may be asked for from any thread and with the
 * application context; they are shown on the main thread.
 */
public class UIUtils {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void showToast(final Context context, final String text) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** A toast with an image above its text (the favourite star). */
	public static void showToast(final Context context, final String text, final Drawable icon, final int gravity,
			final boolean longDuration, final boolean imageOnly) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast toast = new Toast(context);
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				ImageView image = new ImageView(context);
				image.setImageDrawable(icon);
				layout.addView(image);
				if (!imageOnly) {
					TextView tv = new TextView(context);
					tv.setText(text);
					layout.addView(tv);
				}
				toast.setView(layout);
				toast.setGravity(gravity, 0, 0);
				toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * The "no network" dialog, with a button to the network settings. A context that is no
	 * activity cannot hold a dialog and gets a toast.
	 */
	public static void showNotNetworkDialog(final Context context, int iconRes) {
		if (!(context instanceof Activity)) {
			showToast(context, R.string.tip_network_has_disconnected);
			return;
		}
		new AlertDialog.Builder(context).setIcon(iconRes).setTitle(R.string.tip_no_network_title)
				.setMessage(R.string.tip_network_has_disconnected)
				.setPositiveButton(R.string.button_network_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton(R.string.button_cancel, null).show();
	}

	public static int getPixels(int unit, float value) {
		return (int) TypedValue.applyDimension(unit, value, GlobalConfig.instance().getApplicationContext()
				.getResources().getDisplayMetrics());
	}

	public static void showActionDialog(Context context, String title, String msg, String posText,
			final Runnable onPos, String negText, final Runnable onNeg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(posText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onPos.run();
					}
				}).setNegativeButton(negText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onNeg.run();
					}
				}).show();
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}
}
