/*
 * Robolectric tests for the historial list. The screen is expected to request the appointments for
 * the serial number stored as token1 in MisPreferencias and to show one row per appointment. When
 * the panel is down, it is expected to show a timeout toast instead.
 */
package com.calbefen.inventariopanama;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class historialTest extends PruebaConPanel {

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    @Test
    public void listaSoloLasCitasDeLaSerieGuardada() throws Exception {
        // getCitas on the panel keeps only appointments whose vehiculo_numero_serie equals this
        // value; the test expects two.
        RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE)
                .edit().putString("token1", "MR0FA3CD1K0001234").commit();
        historial activity = Robolectric.buildActivity(historial.class).setup().get();

        ListView lista = activity.findViewById(R.id.list);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getCount());
        // Builds the second row through the adapter, as the list would, so its labeled fields can
        // be read.
        View fila = lista.getAdapter().getView(1, null, lista);
        assertEquals("ID:9", texto(fila, R.id.id_cita));
        assertEquals("Placas:AB1234", texto(fila, R.id.placas));
        assertEquals("Comentarios:Revision de frenos", texto(fila, R.id.comentarios));
        assertEquals("Fecha:2026-12-01", texto(fila, R.id.fecha));
    }

    @Test
    public void sinServidorAvisaQueSeAgotoElTiempo() throws Exception {
        // With no server listening, the request made at startup fails without any click.
        panel.detener();
        Robolectric.buildActivity(historial.class).setup();

        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Tiempo de espera agotado, intente de nuevo", ShadowToast.getTextOfLatestToast());
    }
}
