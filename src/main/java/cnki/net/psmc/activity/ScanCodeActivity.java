/*
 * Runs a live QR scan. onResume opens the camera and onPause releases it. surfaceCreated and
 * onResume each try to start the preview, so it begins once both the camera and the surface holder
 * exist, whichever comes last. Every preview frame passes through onPreviewFrame into decodeFrame,
 * which reads only the luminance. On the first successful decode, decodeFrame releases the camera
 * and finishes with the text. The cancel text finishes without setting a result.
 */
package cnki.net.psmc.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.BaseActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码: shows the back camera's preview and decodes each NV21 frame; the first QR code found
 * is returned to the caller as result code 1111 with the text in extra "scan_result".
 */
public class ScanCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume starts the preview only
     * while it is non-null.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Null whenever the activity is paused or the camera could not be opened, so startPreview and
     * releaseCamera both check it first.
     */
    private Camera camera;
    /**
     * One reader serves all frames; decodeFrame resets it after every attempt, so nothing carries
     * over from one frame to the next.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scan_surface_view);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.scan_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() gives the first back camera, or null when there is none.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(logTag, "camera not available", e);
            camera = null;
        }
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause so another app can open it. After a
        // successful scan, the camera is already null here and this does nothing.
        releaseCamera();
        super.onPause();
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            // Rotates only what is shown on screen; the bytes delivered to onPreviewFrame keep the
            // sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(logTag, "preview failed", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed first so that no frame reaches decodeFrame once the camera
            // is stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The size is read from the camera's parameters on every frame, so decodeFrame always gets
        // the dimensions the data was captured at.
        Camera.Size size = cam.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * Decodes one NV21 preview frame (its Y plane is the luminance). On a QR code, returns its
     * text to the caller and finishes. Returns whether a code was found.
     */
    public boolean decodeFrame(byte[] data, int width, int height) {
        // The crop covers the whole frame. For a 1280x720 preview, the source reads the first
        // 921600 bytes, which are the Y plane, and ignores the chroma bytes after them.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // No code was found in this frame; the camera keeps running and the next frame tries
            // again.
            return false;
        } finally {
            reader.reset();
        }
        // Released before finishing so that no later frame can trigger a second result.
        releaseCamera();
        Intent intent = new Intent();
        intent.putExtra("scan_result", text);
        setResult(1111, intent);
        finish();
        return true;
    }
}
