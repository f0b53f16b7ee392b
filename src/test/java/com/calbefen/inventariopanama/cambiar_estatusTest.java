/*
 * Robolectric tests for the cambiar_estatus screen, run against the local panel server that
 * PruebaConPanel starts. Each test opens the screen with an intent describing one unit, drives its
 * status spinner and save button, then checks the dialogs, toasts, the status the panel stored and
 * the next started activity. Volley answers arrive on the main looper, so every check of a network
 * result first waits with esperar.
 */
package com.calbefen.inventariopanama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import panel.ServidorPanel;

@RunWith(RobolectricTestRunner.class)
public class cambiar_estatusTest extends PruebaConPanel {

    /**
     * Every test uses the same six extras and changes only id, which the panel matches against its
     * known units; the first test expects id_status "2" to preselect the matching spinner entry.
     */
    private cambiar_estatus abrir(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cambiar_estatus.class)
                .putExtra("horario", "09:30").putExtra("cliente", "Transportes Chiriqui").putExtra("placas", "AB1234")
                .putExtra("estatus", "En taller").putExtra("id", id).putExtra("id_status", "2");
        return Robolectric.buildActivity(cambiar_estatus.class, intent).setup().get();
    }

    /**
     * ProgressDialog is an AlertDialog, so the progress shown while saving would also be returned;
     * this waits for a later alert that is not one, for up to 400 polls of 25 ms. If none comes,
     * it returns whatever is latest, possibly null.
     */
    private static AlertDialog alertaTrasGuardar() throws InterruptedException {
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String texto(cambiar_estatus activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cambiaElEstatusElegidoYVuelveALogin() throws Exception {
        cambiar_estatus activity = abrir("101");
        assertEquals("09:30", texto(activity, R.id.horario));
        assertEquals("Transportes Chiriqui", texto(activity, R.id.cliente));
        assertEquals("AB1234", texto(activity, R.id.placas));
        assertEquals("En taller", texto(activity, R.id.estatus));

        Spinner estatus = activity.findViewById(R.id.estatusp);
        // The adapter is only set once the status list arrives from the panel.
        esperar(() -> estatus.getAdapter() != null);
        assertEquals(4, estatus.getCount());
        assertEquals("1.-En patio", estatus.getItemAtPosition(0));
        assertEquals("2.-En taller", estatus.getSelectedItem());

        // Position 2 is the third entry, and the test expects the panel to end up storing 3 for
        // unit 101.
        estatus.setSelection(2);
        // Runs the pending selection callback so the click sends the new choice.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button).performClick();

        AlertDialog alerta = alertaTrasGuardar();
        assertEquals("exito", shadowOf(alerta).getTitle());
        assertEquals("datos guardados", shadowOf(alerta).getMessage());
        assertEquals("3", panel.estatusDe("101"));
        assertEquals(login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sinListaEnviaElEstatusDeEstaUnidadYNoElDeLaAnterior() throws Exception {
        // A value left by an earlier unit must not be reused for unit 102, whose intent carries
        // id_status 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE)
                .edit().putString("id_status", "3").commit(); // elegido antes para otra unidad
        int puerto = panel.puerto();
        // Stopping the panel while the screen opens makes only the status list fail; restarting it
        // on the same port lets the save go through.
        panel.detener();
        cambiar_estatus activity = abrir("102");
        esperar(() -> ShadowToast.getTextOfLatestToast() != null); // la lista de estatus no cargo
        panel = new ServidorPanel(puerto, "stubs/datos.json");

        activity.findViewById(R.id.button).performClick();

        assertEquals("exito", shadowOf(alertaTrasGuardar()).getTitle());
        // The stored status comes from the intent ("2"), not the "3" left in preferences.
        assertEquals("2", panel.estatusDe("102"));
    }

    @Test
    public void unidadQueElPanelNoConoceDaError() throws Exception {
        // 999 is not among the panel's units, so get_estatus returns an empty array and
        // cambiar_estatus answers false.
        cambiar_estatus activity = abrir("999");
        Spinner estatus = activity.findViewById(R.id.estatusp);
        esperar(() -> estatus.getAdapter() != null);
        assertEquals(0, estatus.getCount());

        activity.findViewById(R.id.button).performClick();

        AlertDialog alerta = alertaTrasGuardar();
        assertEquals("error", shadowOf(alerta).getTitle());
        assertEquals("Intente de nuevo", shadowOf(alerta).getMessage());
        // A failed save must not navigate anywhere.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sinServidorAvisaQueSeAgotoElTiempo() throws Exception {
        // With the panel stopped before opening, the test expects the save click to end in this
        // toast.
        panel.detener();
        cambiar_estatus activity = abrir("101");

        activity.findViewById(R.id.button).performClick();

        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Tiempo de espera agotado, intente de nuevo", ShadowToast.getTextOfLatestToast());
    }
}
