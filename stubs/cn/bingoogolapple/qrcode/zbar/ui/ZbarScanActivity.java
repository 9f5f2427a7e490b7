// Stand-in for the camera QR scanner activity cn.bingoogolapple.qrcode.zbar.ui.ZbarScanActivity (BGA zbar scanner,
// not served): it "sees" the code put in front of its camera (codeInView; the start console sets it from -Dstart.scan)
// and finishes RESULT_OK with its text in the extra "result"; with no code in view, the user gives up: RESULT_CANCELED.
package cn.bingoogolapple.qrcode.zbar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ZbarScanActivity extends Activity {

    /** The text of the QR code in front of the camera, or null for none. */
    public static String codeInView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hiddenExchange / hiddenImportPhoto only hide buttons of the scanner's screen
        if (codeInView == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", codeInView));
        }
        finish();
    }
}
