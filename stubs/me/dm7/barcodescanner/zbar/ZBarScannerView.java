// Stand-in for the barcodescanner (ZBar) library's ZBarScannerView (me.dm7.barcodescanner.zbar, not
// served by any registry here). The camera is a device, so this view does not read one: the scanned
// text is handed in, either typed into the view's text box and confirmed with its button, or given
// by ZBarScannerView.scan(text) (main thread), which delivers it to the view whose camera is
// started. Like the library, a view stops delivering after one result until
// resumeCameraPreview is called, and delivers nothing between stopCamera and startCamera.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    /** The view whose camera is started, the one scan(String) delivers to. */
    private static ZBarScannerView started;

    private ResultHandler resultHandler;
    private boolean previewing;
    private final EditText input;

    public ZBarScannerView(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint("条码内容");
        box.addView(input, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button button = new Button(context);
        button.setText("扫描");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deliver(input.getText().toString())) {
                    input.setText("");
                }
            }
        });
        box.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Hands contents, as a scanned QR code, to the started scanner view's handler. Returns false
     * when no scanner is started and waiting for a result.
     */
    public static boolean scan(String contents) {
        return started != null && started.deliver(contents);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        started = this;
        previewing = true;
    }

    public void stopCamera() {
        previewing = false;
        if (started == this) {
            started = null;
        }
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        previewing = started == this;
    }

    private boolean deliver(String contents) {
        if (!previewing || resultHandler == null || contents == null || contents.length() == 0) {
            return false;
        }
        // One result per preview, as the camera stops after a read until resumeCameraPreview.
        previewing = false;
        resultHandler.handleResult(new Result(contents, BarcodeFormat.QRCODE));
        return true;
    }
}
