/*
 * Scans barcodes through ZBarScannerView and returns the decoded text to the screen that opened
 * it. onCreate replaces the annotated layout with the scanner view. onResume registers this
 * activity as the result handler and starts the camera, and onPause stops it, so the camera runs
 * only while the screen is in front. handleResult writes the text into the first incoming
 * parameter if one exists, otherwise it builds its own collection, then releases the result to the
 * parent activity and finishes. The beep player is created lazily in initBeepSound, and only while
 * playBeep is true.
 */
package com.bralavio.sanwang.activity.qrcode;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.bralavio.sanwang.R;

import java.io.IOException;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * 扫描条形码
 */
@SetContentView(R.layout.qrcode)
public class QRCode extends Activity implements ZBarScannerView.ResultHandler {
    private static final float BEEP_VOLUME = 0.10f;
    private boolean hasSurface;
    private boolean playBeep;
    private boolean vibrate;
    private static final long VIBRATE_DURATION = 200L;
    private String characterSet;
    private MediaPlayer mediaPlayer;

    private ZBarScannerView mScannerView;
    /**
     * Rewinds the player after each beep so the next start plays the sound from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
        }
    };
    @BindView(R.id.txtResult)
    private TextView txtResult;
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setTitleText("扫描条形码");
        hasSurface = false;
        // Programmatically initialize the scanner view
        mScannerView = new ZBarScannerView(this);

        // Set the scanner view as the content view
        setContentView(mScannerView);

        setUINavigationBarVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);

        // Start camera on resume
        mScannerView.startCamera();
        initBeepSound();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop camera on pause
        mScannerView.stopCamera();
    }

    private void initBeepSound() {
        // The null check means repeated onResume calls reuse one player instead of creating a new
        // one each time.
        if (playBeep && mediaPlayer == null) {
            // Play on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The asset descriptor can be closed once the player has been given its offset and
                // length.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // prepareAsync prepares the player in the background, so it may not be ready when
                // this method returns.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Log.e("错误",e.getMessage());
                // Clearing the player makes playBeepSoundAndVibrate skip the beep and lets a later
                // onResume try again.
                mediaPlayer = null;
            }
        }
    }
    @Override
    public void handleResult(Result rawResult) {
        String rawTxt = rawResult.getContents();
        txtResult.setText(rawResult.getBarcodeFormat().getName() + ":" + rawTxt);
        // The scanner pauses its preview after delivering a result, so it is resumed here with
        // this activity as the handler again.
        mScannerView.resumeCameraPreview(this);
        //退出当前页面，携带参数
        if (getReceiveDataParams() != null && getReceiveDataParams().size() > 0) {
            //获取传入参数
            //拥有传入参数，填充到传入参数,设定值为扫描结果
            getReceiveDataParams().getFirst().setValue(rawTxt);
            //将传入参数返回前一个页面
            getParentActivity().release(getReceiveDataParams());
            finish();
        }else{
            // With no incoming parameters, the text is returned under two keys; scanning "ABC"
            // sends newtopboxno=ABC and qrcode=ABC.
            DataCollection dc = new DataCollection();
            dc.add(new Data("newtopboxno", rawTxt));
            dc.add(new Data("qrcode", rawTxt));
            getParentActivity().release(dc);
            finish();
        }
        // The toast shows the "format:contents" text after finish has already been requested.
        ToastHelper.toastShow(this, txtResult.getText().toString());
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for VIBRATE_DURATION, which is 200 ms.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
}
