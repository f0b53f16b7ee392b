/*
 * Scans barcodes with the camera and, for each newly read value, saves it as the 'token1'
 * preference that historial sends as 'serie', then fires an ACTION_VIEW intent for a lookup URL
 * built from the value. initQR wires the parts together: the surface callback starts the camera
 * once the surface exists and permission is held, and otherwise requests permission so that
 * onRequestPermissionsResult can start it. The detector's processor handles each read, and
 * onDestroy releases the source. A repeated read of the same value is ignored until a background
 * thread clears tokenanterior five seconds later.
 */
package com.calbefen.inventariopanama;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class lectorOrden extends AppCompatActivity{

    private SurfaceView cameraView;
    private CameraSource cameraSource;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private volatile String token = "", tokenanterior = ""; //los leen el hilo del detector y el que reinicia tokenanterior

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lector);

        cameraView = findViewById(R.id.camera_view);

        initQR();
    }

    //al conceder el permiso la superficie ya existe: se enciende aqui la camara
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera starts only for this request code with a granted first result; a denial
        // leaves it off with no message.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(cameraView.getHolder());
            } catch (IOException ex) {
                Log.e("CAMERA SOURCE", ex.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release(); //libera la camara y el detector
    }

    public void initQR() {
        // ALL_FORMATS makes the detector accept every supported barcode type, QR and linear alike.
        final BarcodeDetector det = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        cameraSource = new CameraSource.Builder(this, det).setRequestedPreviewSize(1600, 1024).setAutoFocusEnabled(true).build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //Request permission to use camera
                if (ActivityCompat.checkSelfPermission(lectorOrden.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Below API 23 nothing is requested, and the camera is not started here.
                    if (Build.VERSION.SDK_INT >= 23) {
                        lectorOrden.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        lectorOrden.this.requestPermissions(new
                            String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                    // Returns without starting; the grant callback starts the camera on the
                    // surface that already exists.
                    return;
                }
                try {
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException ex) {
                    Log.e("CAMERA SOURCE", ex.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the preview when the surface goes away; onDestroy releases the source.
                cameraSource.stop();
            }
        });

        det.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Only the first code detected in a frame is used.
                if (barcodes.size() > 0) {
                    token = barcodes.valueAt(0).displayValue;
                    // A value equal to the last accepted one is skipped. Example: 'A' read at 0 s
                    // opens once, 'A' again at 2 s is ignored, and after the reset at 5 s it opens
                    // again. Each thread clears whatever value is current, so a different code
                    // accepted at 3 s is cleared by the first thread at 5 s.
                    if (!token.equals(tokenanterior)) { //si el id de la unidad es diferente
                        tokenanterior = token;
                        Log.i("token", token);
                        // commit() writes synchronously, so historial reads the new serial when it
                        // next resumes.
                        getSharedPreferences("MisPreferencias", MODE_PRIVATE).edit().putString("token1", token).commit(); //la serie que lee historial

                        // Uri.encode escapes the scanned value so that its characters cannot
                        // change the URL path.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vin.example/cs/api_mazatlan/index.php/app_inventario/get_vin/"+Uri.encode(token)));
                        startActivity(intent);

                        // permite volver a leer el mismo codigo despues de 5 segundos
                        Thread th=new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    synchronized (this){
                                        // Waits on the Runnable's own monitor, and nothing
                                        // notifies it, so this acts as a 5-second pause.
                                        wait(5000);
                                        tokenanterior="";
                                    }
                                }catch(InterruptedException ex){
                                    Log.e("Error", "Waiting didnt work!!");
                                    ex.printStackTrace();
                                }
                            }
                        });
                        th.start();//inicia el proceso en segundo plano
                    }
                }
            }
        });
    }
}
