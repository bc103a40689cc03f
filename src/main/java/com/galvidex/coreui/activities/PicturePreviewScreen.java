/*
 * Shows one image full screen and lets the user accept or reject it, handing the choice back as
 * the activity result. The path arrives in the imagePath intent extra and is kept in the saved
 * state under the same key. It is loaded into the preview through the medium-size cache on each
 * resume and returned in the result intent on confirm.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galvidex.coreui.activities.base.ListenerActivity;

import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.CacheManager;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.Preconditions;
import unnamed.ScaledBitmapLoader;

public class PicturePreviewScreen extends ListenerActivity implements View.OnClickListener {

	/**
	 * The path where the image is located
	 */
	private String imagePath;

	/**
	 * Picture preview view
	 */
	private ImageView previewImage;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview_layout);

		Assertions.check(DebugFlags.enabled && getIntent().hasExtra("imagePath"),
				"Cannot get here with null path!");

		// On recreation, onRestoreInstanceState later replaces this with the saved value.
		imagePath = getIntent().getStringExtra("imagePath");
		Preconditions.require(DebugFlags.enabled && imagePath != null,
				"Cannot get here with null path!");

		previewImage = (ImageView) findViewById(R.id.preview_screen_image);
		findViewById(R.id.preview_screen_button_confirm).setOnClickListener(this);
		findViewById(R.id.preview_screen_button_cancel).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppLogger.getLogger().log(Level.INFO,
				"Showing image in full screen mode, path=" + imagePath);

		previewImage.setTag(null);
		// Loading in onResume rather than onCreate reloads the image each time the screen returns
		// to the foreground.
		CacheManager.getInstance()
				.getCache(CacheManager.CacheSize.MEDIUM)
				.load(ScaledBitmapLoader.getDisplay(getApplicationContext()),
						imagePath,
						previewImage,
						0);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		imagePath = savedInstanceState.getString("imagePath");
	}

	@Override
	protected void configureActionBar() {
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		// Cancel returns RESULT_CANCELED with no data; confirm returns RESULT_OK with the same
		// imagePath extra the screen was started with.
		if (id == R.id.preview_screen_button_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (id == R.id.preview_screen_button_confirm) {
			final Intent back = new Intent();
			Checks.require(DebugFlags.enabled && imagePath != null,
					"Cannot have a null path");

			back.putExtra("imagePath", imagePath);
			setResult(RESULT_OK, back);
			finish();
		}
	}
}
