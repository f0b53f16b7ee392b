/*
 * Robolectric tests for lectorOrden, the barcode reader. They register a back camera and create
 * the preview surface by hand. They check that the camera permission is requested and that the
 * camera previews once it is granted. A scanned code is then fed straight into the detector's
 * processor, found by reflection. The tests check that one VIEW intent opens for the code, that a
 * repeat read opens nothing, and that historial then lists appointments for the read serial, saved
 * as token1.
 */
package com.calbefen.inventariopanama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class lectorOrdenTest extends PruebaConPanel {

    // abre el lector y crea la superficie de camera_view, como lo hace Android al mostrarla
    private static lectorOrden abrirConSuperficie() {
        // setup brings the activity to resumed, but Robolectric's fake holder never creates a
        // surface, so each registered callback receives surfaceCreated here.
        lectorOrden activity = Robolectric.buildActivity(lectorOrden.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.camera_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    // play-services-vision guarda sus piezas en campos ofuscados: se buscan por su tipo
    private static Object campo(Object objeto, String tipo) throws IllegalAccessException {
        // Walks the class and then each superclass, returning the first declared field whose
        // declared type name equals tipo exactly; a field declared as a subtype or supertype does
        // not match. If none matches, throws AssertionError, which fails the test.
        for (Class<?> c = objeto.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType().getName().equals(tipo)) {
                    f.setAccessible(true);
                    return f.get(objeto);
                }
            }
        }
        throw new AssertionError("sin campo " + tipo);
    }

    /**
     * Registers camera 0 as back-facing in ShadowCamera, so the camera source has a back camera to
     * open.
     */
    private static void camaraTrasera() {
        Camera.CameraInfo trasera = new Camera.CameraInfo();
        trasera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, trasera);
    }

    @Test
    public void sinPermisoPideLaCamaraYAlConcederloLaEnciende() throws Exception {
        camaraTrasera();
        lectorOrden activity = abrirConSuperficie();

        // Without a prior grant the screen is expected to request CAMERA with request code 1.
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, pedido.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, pedido.requestedPermissions);

        // el usuario concede el permiso en el dialogo; la superficie ya existe
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // Granting through the shadow does not call the activity back, so the result callback is
        // invoked directly with the same code and permissions.
        activity.onRequestPermissionsResult(1, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Object cameraSource = campo(activity, "com.google.android.gms.vision.CameraSource");
        // Reaches the Camera held inside CameraSource to confirm that the preview really started.
        assertTrue(shadowOf((Camera) campo(cameraSource, "android.hardware.Camera")).isPreviewing());
    }

    @Test
    public void conPermisoLeeCodigosYHistorialUsaLaSerieLeida() throws Exception {
        // Granted on the application before the activity opens, so the permission check already
        // passes at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camaraTrasera();
        lectorOrden activity = abrirConSuperficie();

        Object cameraSource = campo(activity, "com.google.android.gms.vision.CameraSource");
        assertTrue(shadowOf((Camera) campo(cameraSource, "android.hardware.Camera")).isPreviewing());

        // el modulo de codigos de barras de Google Play no esta aqui: se entrega la lectura como el la entregaria
        Object detector = campo(campo(cameraSource, "com.google.android.gms.vision.CameraSource$zzb"), "com.google.android.gms.vision.Detector");
        @SuppressWarnings("unchecked")
        Detector.Processor<Barcode> procesador = (Detector.Processor<Barcode>) campo(detector, "com.google.android.gms.vision.Detector$Processor");
        Barcode codigo = new Barcode();
        codigo.displayValue = "MR0FA3CD1K0001234";
        SparseArray<Barcode> leidos = new SparseArray<>();
        leidos.put(0, codigo);
        // Delivers one Barcode at key 0 with empty frame metadata; the final true marks the
        // detector as operational.
        procesador.receiveDetections(new Detector.Detections<>(leidos, new Frame.Metadata(), true));

        Intent ficha = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ficha.getAction());
        assertEquals("https://vin.example/cs/api_mazatlan/index.php/app_inventario/get_vin/MR0FA3CD1K0001234", ficha.getDataString());
        // Same code a second time: the screen is expected to start nothing.
        procesador.receiveDetections(new Detector.Detections<>(leidos, new Frame.Metadata(), true));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // historial reads token1, which the scan stored, so the panel returns that serial's two
        // appointments.
        historial servicios = Robolectric.buildActivity(historial.class).setup().get();
        ListView lista = servicios.findViewById(R.id.list);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("MR0FA3CD1K0001234", RuntimeEnvironment.getApplication()
                .getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getString("token1", ""));
    }
}
