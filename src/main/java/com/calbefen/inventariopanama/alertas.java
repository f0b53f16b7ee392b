package com.calbefen.inventariopanama;

import android.app.AlertDialog;
import android.content.Context;

public class alertas {

    //muestra un aviso con un titulo, un mensaje y un boton que lo cierra
    public static void creaAlerta(Context context, String titulo, String mensaje) {
        // A null listener still closes the dialog when the button is tapped.
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton("Aceptar", null)
                .show();
    }
}
