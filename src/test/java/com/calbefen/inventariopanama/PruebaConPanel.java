package com.calbefen.inventariopanama;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import panel.ServidorPanel;

// arranca el stand-in del panel en un puerto libre y apunta la app a el con la propiedad servidor
public abstract class PruebaConPanel {

    ServidorPanel panel;

    @Before
    public void arrancarPanel() throws Exception {
        // Port 0 takes a free port, and puerto() gives the one chosen.
        panel = new ServidorPanel(0, "stubs/datos.json");
        System.setProperty("servidor", "http://127.0.0.1:" + panel.puerto());
    }

    @After
    public void detenerPanel() {
        panel.detener();
    }

    // atiende el hilo principal, donde Volley entrega sus respuestas, hasta que se cumpla la condicion
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Gives up after 400 rounds of 25 ms, about 10 s, without failing, so the caller's asserts
        // catch it.
        for (int i = 0; i < 400 && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
