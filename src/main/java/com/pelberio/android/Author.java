/*
 * Shows the author screen until its back button closes it.
 */
package com.pelberio.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * Author screen (settings row 9): the author's details and a back button.
 */
public class Author extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_author);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set, so a caller waiting for one gets the default.
				finish();
			}
		});
	}
}
