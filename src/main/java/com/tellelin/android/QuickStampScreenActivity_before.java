/*
 * Gets camera access, then hands off to the scanner screen and forwards scan results. Below
 * Android 6 it proceeds at once; otherwise it asks for the camera permission and proceeds only
 * when granted, finishing with a notice when denied. Before handing off it checks that the camera
 * can be opened; if so it starts QuickStampScreenActivity_xing and finishes, otherwise it shows a
 * camera error. A scan result arriving through onActivityResult is passed to
 * NowStampingScreenActivity as the "QRCODE" extra.
 */
package com.tellelin.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.tellelin.helpers.C;
import com.tellelin.helpers.SMAlert;

public class QuickStampScreenActivity_before extends GenericScreen {

	Boolean closeOnResume = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.quick_stamp_screen_before);


		if (osVersion() < Build.VERSION_CODES.M) {
			continueWithActivity();
		} else {
			requestForCameraPermissions();
		}
	}
	
    /**
     * Opens and releases the default camera as a probe: a RuntimeException from Camera.open counts
     * as in use, so true means the camera is unavailable, and the finally block releases a camera
     * that did open.
     */
    public boolean isCameraUsebyApp() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            return true;
        } finally {
            if (camera != null) camera.release();
        }
        return false;
    }
	
    @Override
    public void onResume(){
        super.onResume();
    }

	public void QuickStampBeforeButtonClicked(View v) {
		moveToQuickStamp();
	}

	private void moveToQuickStamp() {
		closeOnResume = true;
		Intent intent = new Intent(QuickStampScreenActivity_before.this, QuickStampScreenActivity_xing.class);
		startActivity(intent);
		finish();
	}

	private void requestForCameraPermissions()
	{
		ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA},  C.CAMERA_PERMISSION_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int reqCode, String permissions[], int[] results){
		super.onRequestPermissionsResult(reqCode, permissions, results);

		if (!cameraPermissionGranted(results)){
			SMAlert.show(getResources().getString(R.string.RequiresCameraPermission), this);
			finish();
			return;
		}
		continueWithActivity();
	}

	private boolean cameraPermissionGranted(int[] results){
		//check for camera permission
		if (results.length <=0 || results[0] != PackageManager.PERMISSION_GRANTED)
			return false;
		return true;
	}

	private void continueWithActivity(){
		if (!isCameraUsebyApp()) {
			// A throwaway View is passed only because the button handler's signature needs one.
			this.QuickStampBeforeButtonClicked(new View(this));
		} else {
			SMAlert.show(getResources().getString(R.string.CameraError), this);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for results not from the zxing scanner, which go to the
		// superclass; null contents means the scan was cancelled, so this screen closes.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if(result != null) {
			if(result.getContents() == null) {
				finish();
			} else {
				scanSuccess(result.getContents());
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	private void scanSuccess(String qrCodeContent){
		Intent intent = new Intent(QuickStampScreenActivity_before.this, NowStampingScreenActivity.class);
		intent.putExtra("QRCODE", qrCodeContent);
		this.setResult(RESULT_OK, intent);
		this.finish();

		startActivity(intent);
		finish();
	}

}
