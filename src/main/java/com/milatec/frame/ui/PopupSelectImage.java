/*
 * Activity with three stacked buttons: take a photo, choose from the gallery, or cancel. The
 * chosen action is started for result with the button id as request code. onActivityResult saves
 * the returned image as a JPEG in the cache directory and returns it as extra "file", or returns
 * RESULT_CANCELED if any step fails.
 */
package com.milatec.frame.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选择图片，返回私有的压缩副本：extra "file"（java.io.File）
 */
public class PopupSelectImage extends Activity implements View.OnClickListener {
	public static final int REQUEST_CODE = 0x823;
	/**
	 * These constants match the button ids set in onCreate (index + 1) and are also used as
	 * request codes for the started activity.
	 */
	private static final int CAMERA = 1, GALLERY = 2, CANCEL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择图片");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Gravity BOTTOM keeps the buttons at the bottom of the screen.
		layout.setGravity(Gravity.BOTTOM);
		String[] texts = { "拍照", "从相册选择", "取消" };
		for (int i = 0; i < texts.length; i++) {
			Button button = new Button(this);
			button.setId(i + 1);
			button.setText(texts[i]);
			button.setOnClickListener(this);
			layout.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == CANCEL) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent intent = v.getId() == CAMERA ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				: new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		try {
			startActivityForResult(intent, v.getId());
		} catch (ActivityNotFoundException | SecurityException e) {
			Toast.makeText(this, "没有可用的应用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, missing data or a failed save all end as RESULT_CANCELED.
		File file = resultCode == RESULT_OK && data != null ? save(requestCode, data) : null;
		if (file != null)
			setResult(RESULT_OK, new Intent().putExtra("file", file));
		else
			setResult(RESULT_CANCELED);
		finish();
	}

	private File save(int requestCode, Intent data) {
		try {
			Bitmap bitmap;
			if (requestCode == CAMERA) {
				// Without EXTRA_OUTPUT, the camera app returns only a small bitmap in the "data"
				// extra.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else {
				Uri uri = data.getData();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only outWidth and outHeight, without allocating pixels.
				options.inJustDecodeBounds = true;
				decode(uri, options);
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// Doubles the sample size until the longer side divided by it is at most 1280. For
				// example, 4000x3000 goes 4000 → 2000 → 1000, giving sample 4 and a 1000x750
				// bitmap.
				while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280)
					options.inSampleSize *= 2;
				bitmap = decode(uri, options);
			}
			// Both decode paths can return null, and then nothing is saved.
			if (bitmap == null)
				return null;
			// The file name comes from the current millisecond time.
			File file = new File(getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
			OutputStream out = new FileOutputStream(file);
			try {
				// JPEG quality 85.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
