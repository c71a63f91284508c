/*
 * Loads the first path of the "all_path" extra as a bitmap bounded by the screen width and gives
 * it, with the image view, to a new EraserController. Done only starts GalleryEraserActivity and
 * leaves this screen open behind it.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.eraser.EraserController;

/**
 * Shows the photo of "all_path"; a finger drag erases it to transparency. Done goes on to the
 * choice of the new background.
 */
public class EraseBackgroundActivity extends Activity {

	String[] allPath;
	ImageView eraseImage;
	Button buttonDone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_erase_background);
		eraseImage = (ImageView) findViewById(R.id.eraseImage);
		buttonDone = (Button) findViewById(R.id.buttonDone);

		// The extra must hold at least one path, because allPath[0] is read without a check.
		allPath = getIntent().getStringArrayExtra("all_path");
		int size = getResources().getDisplayMetrics().widthPixels;
		// The screen width is passed as both bounds, so the decode target is a square of the
		// screen width.
		Bitmap photo = ImageHelper.decodeUpright(getApplicationContext(), allPath[0], size, size);
		// The controller is not kept in a field; its constructor is the only place it is tied to
		// eraseImage.
		new EraserController(eraseImage, photo);

		buttonDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(EraseBackgroundActivity.this, GalleryEraserActivity.class));
			}
		});
	}
}
