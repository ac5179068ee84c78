/*
 * Stand-in for the capture screen of a camera barcode-scanner library, which the app cannot
 * have. The camera is a device: this screen shows no camera picture and decodes nothing itself.
 * A scan is the device calling handleDecode with the decoded com.google.zxing.Result; runs and
 * tests do exactly that.
 */
package jim.h.common.android.lib.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;

import jim.h.common.android.lib.zxing.camera.CameraManager;

/**
 * Scanning screen: the viewfinder (where the camera picture goes), a status line and a button to
 * start a scan, built in code. After a decode the viewfinder is hidden and the status shows the
 * decoded text until startNewscan.
 */
public class CaptureActivity extends ActionBarActivity {

    protected TextView statusView;
    protected View viewfinderView;
    protected Button startScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);

        viewfinderView = new View(this);
        viewfinderView.setBackgroundColor(Color.BLACK);
        screen.addView(viewfinderView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        statusView = new TextView(this);
        screen.addView(statusView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        startScan = new Button(this);
        startScan.setText("Scan");
        screen.addView(startScan, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(screen);
    }

    /** The camera is given back whenever the screen leaves the foreground. */
    @Override
    protected void onPause() {
        CameraManager.get().closeDriver();
        super.onPause();
    }

    /**
     * Called with each decoded barcode. Scanning pauses: the viewfinder is hidden and the status
     * shows the decoded text. rawResult is null when a subclass calls this without a scan; the
     * status then stays as it is.
     *
     * @param barcode picture of the decoded barcode, or null
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        viewfinderView.setVisibility(View.GONE);
        if (rawResult != null) {
            statusView.setText(rawResult.getText());
        }
    }

    /** Shows the viewfinder again and clears the status. */
    protected void resetStatusView() {
        statusView.setText("");
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
    }

    /** Ends the pause after a decode, ready for the next scan. */
    public void startNewscan() {
        resetStatusView();
    }

    /** Ends scanning and closes the screen. */
    public void finishActivity() {
        finish();
    }
}
