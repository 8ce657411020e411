/*
 * Shows the current user's information and lets the user replace the avatar shown on screen. The
 * change button opens the gallery picker. Its result starts a crop activity on the picked URI, and
 * the crop result's bitmap is set on the avatar view. The two request codes tell onActivityResult
 * which step has returned.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.account.UserInteractInfo;
import com.gallano.util.GlobalConfig;

import java.io.File;
import java.io.IOException;

public class FyzbPersonInfoActivity extends FyzbBaseActivity {

	private TextView tv_name;
	private ImageView iv_head;
	/**
	 * Identifies the crop step, whose result carries the bitmap; code 2 identifies the gallery
	 * pick step.
	 */
	private static final int REQUEST_FOR_CROP_IMAGE = 1;
	private static final int REQUEST_FOR_SELECT_IMAGE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);

		Button btn_change_head = (Button) findViewById(R.id.btn_change_head);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);

		UserInteractInfo info = GlobalConfig.instance().getUserInteractInfo();

		// When no user information is available, the name view keeps its layout text.
		if (info != null) {
			tv_name.setText(info.toString());
		}

		btn_change_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pickIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickIntent, REQUEST_FOR_SELECT_IMAGE);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Because return-data is true, the cropped bitmap comes back in the extras under "data".
		// Null extras leave the avatar unchanged.
		if (requestCode == REQUEST_FOR_CROP_IMAGE && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				iv_head.setImageBitmap(photo);
			}
		} else if (requestCode == REQUEST_FOR_SELECT_IMAGE
				&& resultCode == RESULT_OK) {
			data.getData();
			// Crops the picked image's URI at a 1:1 aspect ratio to a 100 by 100 output, scaling
			// up smaller images.
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setData(data.getData());
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", 100);
			cropIntent.putExtra("outputY", 100);
			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("noFaceDetection", true);
			cropIntent.putExtra("return-data", true);
			cropIntent.putExtra("scaleUpIfNeeded", true);
			startActivityForResult(cropIntent, REQUEST_FOR_CROP_IMAGE);
		}
	}

	/**
	 * Returns null unless external storage is mounted. Otherwise it returns a file in the root of
	 * external storage, and an IOException from createNewFile is ignored, so the file may not
	 * exist.
	 */
	private File getTempFile() {
		File f = null;
		if (isSDCARDMounted()) {
			f = new File(Environment.getExternalStorageDirectory(),
					"tempPhoto.jpg");
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}
		return f;
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * True only when the state string equals MEDIA_MOUNTED, so storage mounted read-only counts as
	 * not mounted.
	 */
	private boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
