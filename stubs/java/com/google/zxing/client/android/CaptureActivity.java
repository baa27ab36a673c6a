/*
 * Stand-in for ZXing's barcode scanner, whose camera is a device: the code is typed instead of
 * read, and is answered as the scanner answers, in SCAN_RESULT with RESULT_OK. Back cancels.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	private EditText mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCode = new EditText(this);
		mCode.setHint("Barcode");
		mCode.setInputType(InputType.TYPE_CLASS_NUMBER);

		Button scan = new Button(this);
		scan.setText("Scan");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only SCAN_RESULT is set here, while ZXing's scanner also returns
				// SCAN_RESULT_FORMAT.
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", mCode.getText().toString()));
				finish();
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mCode);
		layout.addView(scan);
		setContentView(layout);
	}
}
