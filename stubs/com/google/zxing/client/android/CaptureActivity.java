// Stand-in for the zxing Android app's CaptureActivity (camera QR scanner, not served): there is
// no camera here, so it finishes at once with RESULT_CANCELED and no scan result.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
