/*
 * Checks that each of login's two buttons starts the expected activity, reading the started
 * intents in click order.
 */
package com.calbefen.inventariopanama;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class loginTest {

    @Test
    public void susDosBotonesAbrenLectorYHistorial() {
        login activity = Robolectric.buildActivity(login.class).setup().get();

        activity.findViewById(R.id.leer_orden).performClick();
        // getNextStartedActivity removes the oldest started intent from the queue, so each check
        // sees only the intent from the click just before it.
        Intent lector = shadowOf(activity).getNextStartedActivity();
        assertEquals(lectorOrden.class.getName(), lector.getComponent().getClassName());

        activity.findViewById(R.id.historial).performClick();
        Intent servicios = shadowOf(activity).getNextStartedActivity();
        assertEquals(historial.class.getName(), servicios.getComponent().getClassName());
    }
}
