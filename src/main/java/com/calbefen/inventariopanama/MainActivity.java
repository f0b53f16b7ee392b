package com.calbefen.inventariopanama;

import android.app.Activity;

//historial solo usa su nombre como etiqueta del log
public class MainActivity extends Activity {
}
