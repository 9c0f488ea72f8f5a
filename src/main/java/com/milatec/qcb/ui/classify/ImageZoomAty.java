/*
 * Shows one comment image full screen. The image URL arrives as the "image_url" intent extra and
 * is handed to an ImageLoader built with RGB_565 bitmaps and a default placeholder drawable.
 */
package com.milatec.qcb.ui.classify;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

public class ImageZoomAty extends BaseAty {

	@ViewInject(R.id.image_zoom_imgv)
	private ImageView imageView;

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("评论图片");
		// imageLoader is used right after super.onCreate, so initialized() must already have run
		// by this point. A missing extra gives a null url.
		if (getIntent() != null) {
			String url = getIntent().getStringExtra("image_url");
			imageLoader.disPlay(imageView, url, null);
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_image_zoom;
	}

	@Override
	protected void initialized() {
		imageLoader = new ImageLoader(ImageZoomAty.this, Bitmap.Config.RGB_565, R.drawable.ic_default);
	}

	@Override
	protected void requestData() {

	}
}
