/*
 * Lets a user draw a signature on a SignaturePad, saves it as a JPEG in a public Pictures
 * subfolder, and hands that file to WorkUtil.submitSigner when the user leaves the screen. The
 * pad's onSigned callback sets the shared signed flag, and both clear actions reset it. back()
 * reads the flag to choose between refusing and submitting. Each JPEG save stores the new file in
 * photo, which back() then copies into files for the submit call. Write permission is requested in
 * onCreate, before any save can happen.
 */
package com.bralavio.sanwang.activity.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.widgets.ESMessageBox;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.work.WorkUtil;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

@SetContentView(R.layout.signature)
public class Signature extends Activity implements View.OnClickListener {
    @BindView(R.id.signature_pad)
    private SignaturePad signaturePad;
    @BindView(R.id.btnClear)
    private Button btnClear;
    @BindView(R.id.btnSave)
    private Button btnSave;

    /**
     * One-slot array passed to WorkUtil.submitSigner; back() fills slot 0 with the JPEG it has
     * just saved.
     */
    private File[] files = new File[1];
    /**
     * Becomes true only after the pad reports a finished signature, and false again when either
     * clear (the title bar's or btnClear) is used.
     */
    private Boolean signed = false;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the reply to
     * verifyStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
        "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * The most recent JPEG path, reassigned on every save because each save uses a new
     * millisecond-stamped name.
     */
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission reply arrives later in onRequestPermissionsResult, so a save made before
        // it is granted can still fail and show the save-error toast.
        verifyStoragePermissions(this);
        setTitleText("签名");
        setRightText("清除");

        // onStartSigning and onClear do nothing, which is why onRightClick and onClick reset
        // signed themselves after clearing the pad.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {}
            @Override
            public void onSigned() {
                btnSave.setEnabled(true);
                btnClear.setEnabled(true);
                signed = true;
            }
            @Override
            public void onClear() {}
        });

        btnClear.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * Asks for write permission only when it is not already granted. It is static, so the activity
     * is passed in.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    public void onBackPressed() {
        this.back();
    }

    /**
     * Shared by the system back key and the title bar's left button. Unsigned, it shows a message
     * box and closes. Signed, it saves and submits, and does not call finish itself. If the save
     * fails, saveSignature has already shown a toast and nothing is submitted.
     */
    private void back()
    {
        if(!signed){
            ESMessageBox messageBox = new ESMessageBox(this,"签名","客户签名不能为空！");
            messageBox.show();
            this.finish();
        }else{

            if(this.saveSignature()){
                // photo was just set by the successful save, so slot 0 holds this save's file
                // rather than an earlier one.
                this.files[0] = this.photo;
                WorkUtil.submitSigner(this,this.getReceiveDataParams(),this.files);
            }
        }
    }

    @Override
    public void onLeftClick() {
        this.back();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        signaturePad.clear();
        this.signed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // An empty result array, which occurs when the request is cancelled, is treated the
            // same as a denial.
            if (grantResults.length <= 0|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,"未能写入图片文件",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the given SVG text to Signature_<millis>.svg in the same album folder and queues a
     * media scan. Returns false if any IOException occurs.
     */
    public boolean addSvgSignatureToGallery(String signatureSvg) {
        boolean result = false;
        try {
            File svgFile = new File(getAlbumStorageDir("SignaturePad"),
                String.format("Signature_%d.svg", System.currentTimeMillis()));
            OutputStream stream = new FileOutputStream(svgFile);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.write(signatureSvg);
            // Closing the writer flushes its encoded characters into the stream before the stream
            // itself is flushed and closed.
            writer.close();
            stream.flush();
            stream.close();
            scanMediaFile(svgFile);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * mkdirs returns false when the folder already exists as well as when creation fails. The log
     * line therefore appears on every call after the first, and the File is returned either way.
     */
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            Log.e("SignaturePad", "Directory not created");
        }
        return file;
    }

    /**
     * Broadcasts a media-scan request for the file so that gallery apps index it.
     */
    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onClick(View v) {
        // Save writes the JPEG without submitting it; Clear does the same as the title bar's right
        // button.
        switch (v.getId()) {
            case R.id.btnSave:
                this.saveSignature();
                break;
            case R.id.btnClear:
                signaturePad.clear();
                this.signed = false;
                break;
        }
    }

    /**
     * Returns true only when the JPEG was written. Any exception, including the IOException
     * rethrown from the helpers, is logged, shown as a toast and turned into false.
     */
    private boolean saveSignature()
    {
        try{
            Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
            if(!addJpgSignatureToGallery(signatureBitmap)){
                Toast.makeText(this,"签名未能保存到图片库", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }catch (Exception ex){
            Log.e("Signature",ex.getMessage());
            Toast.makeText(this,"签名未能保存到图片库", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Sets photo before writing, so photo points at the new path even if the write throws. Returns
     * true or throws.
     */
    public boolean addJpgSignatureToGallery(Bitmap signature) throws Exception {
        boolean result = false;
        try{
            this.photo = new File(this.getAlbumStorageDir("SignaturePad"),String.format("Signature_%d.jpg", System.currentTimeMillis()));
            saveBitmapToJPG(signature, this.photo);
            scanMediaFile(this.photo);
            result = true;
        } catch (IOException ex){
            throw ex;
        }
        return result;
    }

    /**
     * JPEG has no alpha channel, so the pad bitmap is drawn over an opaque white fill first;
     * transparent pixels come out white. Compresses at quality 80 and returns true or throws.
     */
    public boolean saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        try {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            OutputStream stream = new FileOutputStream(photo);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
        }catch (Exception ex){
            throw ex;
        }
        return true;
    }
}
