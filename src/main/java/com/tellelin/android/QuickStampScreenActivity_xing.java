/*
 * Scans QR codes continuously from the camera and, on the first decoded text, passes it to
 * NowStampingScreenActivity and closes. A stamp count is kept in num and shown between minus and
 * plus buttons. It is seeded from ApplicationManager in onCreate and written back to
 * ApplicationManager on each decode. When ApplicationManager reports the my-rewards validation
 * flag as true, num is set to 0 and the count buttons are not bound. The scanner view must be
 * resumed and paused with the activity for the camera to run.
 */
package com.tellelin.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.tellelin.helpers.ApplicationManager;

import java.util.List;

public class QuickStampScreenActivity_xing extends GenericScreen {

    Boolean FromMyRewards = false;
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    private String lastText;
    /**
     * Set before navigating, so decodes that keep arriving from the continuous scanner do not
     * start a second stamping screen.
     */
    private boolean alreadyScan = false;
    /**
     * Stamp count; the buttons keep it within 1 to 20, while the my-rewards path sets 0.
     */
    private int num = 1;
    Button numberOfStamps;
    Button minus;
    Button plus;

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            if (result.getText() == null) {
                return;
            }

            lastText = result.getText();
            barcodeView.setStatusText(result.getText());
            beepManager.playBeepSoundAndVibrate();
            // Runs on every decode, before the alreadyScan check, so ApplicationManager holds the
            // count chosen at the moment of the scan.
            ApplicationManager.getInstance().setmMultipleStampsNum(num);
            if (!alreadyScan) {

                scanSuccess(lastText);
            }

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    private void scanSuccess(String qrCode) {

        alreadyScan = true;

        // The decoded text goes out twice: as the activity result for a caller waiting on one, and
        // as the QRCODE extra of the stamping screen started here.
        final Intent i = new Intent(QuickStampScreenActivity_xing.this, NowStampingScreenActivity.class);
        i.putExtra("QRCODE", qrCode);
        QuickStampScreenActivity_xing.this.setResult(Activity.RESULT_OK, i);

        QuickStampScreenActivity_xing.this.finish();
        startActivity(i);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_stamp_screen_xing);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        // Decoding keeps running after a hit; the callback decides when to stop reacting.
        barcodeView.decodeContinuous(callback);

        beepManager = new BeepManager(this);


        FromMyRewards = ApplicationManager.getInstance().getMyRewardsValidation();
        if (FromMyRewards != null) {
            if (FromMyRewards) {
                num = 0;
            } else {
                // A stored count of 0 is read as unset, so num starts at 1; a stored 5 starts it
                // at 5.
                if (ApplicationManager.getInstance().getmMultipleStampsNum() == 0) {
                    num = 1;
                } else {
                    num = ApplicationManager.getInstance().getmMultipleStampsNum();
                }

                numberOfStamps = (Button) findViewById(R.id.numberOfStamps);
                numberOfStamps.setText(String.valueOf(num));

                minus = (Button) findViewById(R.id.minus);
                plus = (Button) findViewById(R.id.plus);
                Boolean multipleStamps = ApplicationManager.getInstance().getmAllowMultipleStamps();

                // The count controls are made visible only when multiple stamps are allowed; a
                // null or false flag leaves them as the layout sets them.
                if (multipleStamps != null) {
                    if (multipleStamps) {
                        numberOfStamps.setVisibility(View.VISIBLE);
                        minus.setVisibility(View.VISIBLE);
                        plus.setVisibility(View.VISIBLE);
                    }
                }
            }


        } else {

            if (ApplicationManager.getInstance().getmMultipleStampsNum() == 0) {
                num = 1;
            } else {
                num = ApplicationManager.getInstance().getmMultipleStampsNum();
            }

            numberOfStamps = (Button) findViewById(R.id.numberOfStamps);
            numberOfStamps.setText(String.valueOf(num));

            minus = (Button) findViewById(R.id.minus);
            plus = (Button) findViewById(R.id.plus);
            Boolean multipleStamps = ApplicationManager.getInstance().getmAllowMultipleStamps();

            if (multipleStamps != null) {
                if (multipleStamps) {
                    numberOfStamps.setVisibility(View.VISIBLE);
                    minus.setVisibility(View.VISIBLE);
                    plus.setVisibility(View.VISIBLE);
                }
            }
        }

    }


    @Override
    protected void onResume() {

        super.onResume();
        // The scanner view owns the camera, so it is resumed and paused in step with the activity.
        barcodeView.resume();

    }

    @Override
    protected void onPause() {

        super.onPause();
        barcodeView.pause();
    }

    public void MinusButtonClicked(View v) {
        // The floor is 1: at num 1 the press does nothing, and at 2 it drops to 1.
        if (num >= 2) {
            num = num - 1;
            numberOfStamps.setText(String.valueOf(num));
        }
    }


    public void PlusButtonClicked(View v) {
        // The cap is 20: at 19 the press gives 20, and at 20 it does nothing.
        if (num < 20) {
            num = num + 1;
            numberOfStamps.setText(String.valueOf(num));
        }
    }
}
