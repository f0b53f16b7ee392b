/*
 * Start screen that wires two buttons, each launching a new activity: leer_orden opens lectorOrden
 * and historial opens historial. It keeps no state and never finishes, so Back returns here.
 */
package com.calbefen.inventariopanama;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class login extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or the findViewById calls below return null.
        setContentView(R.layout.login);

        findViewById(R.id.leer_orden).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(login.this, lectorOrden.class));
            }
        });
        findViewById(R.id.historial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(login.this, historial.class));
            }
        });
    }
}
