/*
 * Shows one unit's schedule, client, plates and current status, lets the user pick a new status
 * from a list loaded from the server, and posts that choice. onCreate copies the intent extras
 * into the views and seeds the 'id_status' preference with the unit's current status. It then
 * calls spinner(), which starts the GET that fills the list and preselects that status. Each
 * spinner selection overwrites the preference, and the button's POST reads it back in getParams,
 * so the preference is the hand-off between picking and sending. The request queue is built by the
 * GET in loadStatus, reused by the POST and stopped in onDestroy.
 */
package com.calbefen.inventariopanama;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cambiar_estatus extends Activity {

    private Button btnCambiarStatus;
    Spinner status;
    /**
     * id is the unit, sent as id_aux and appended to the status URL; id_status is the unit's
     * current status id from the intent, used to preselect the spinner.
     */
    String id, id_status;
    /**
     * Spinner entries in the form 'id.-name', e.g. '3.-Name'; only the part before '.-' is stored
     * and sent.
     */
    ArrayList<String> listaEstatus;
    RequestQueue requestQueue; //una cola para la pantalla, se detiene en onDestroy
    /**
     * Base server comes from the 'servidor' system property, with a fixed default; loadStatus
     * appends '/' and the unit id.
     */
    String URL_STATUS = System.getProperty("servidor", "https://panel.example") + "/cs/app_inventario_matriz/index.php/app_inventario/get_estatus";
    String TAG="ESTATUS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //para bloquear la rotacion de la pantalla
        setContentView(R.layout.cambiar_estatus);
        //obtener dataos del intent
        String horario=getIntent().getStringExtra("horario");
        String cliente=getIntent().getStringExtra("cliente");
        String placas=getIntent().getStringExtra("placas");
        String estatus=getIntent().getStringExtra("estatus");
        id=getIntent().getStringExtra("id");
        id_status=getIntent().getStringExtra("id_status");
        // commit() writes synchronously, so getParams finds this value even if the button is
        // pressed before the list has arrived.
        getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().putString("id_status", id_status).commit(); //mientras no se elija otro, se envia el de esta unidad
        String valoraciones=getIntent().getStringExtra("valoraciones");

        // Must run before the button is usable: loadStatus, called inside it, creates
        // requestQueue, which cambiar_estatus() and onDestroy also use.
        spinner();
        //fin obtener dataos del intent
        TextView recibe_horario = findViewById(R.id.horario);
        recibe_horario.setText(horario);
        TextView recibe_cliente = findViewById(R.id.cliente);
        recibe_cliente.setText(cliente);
        TextView recibe_placas = findViewById(R.id.placas);
        recibe_placas.setText(placas);
        TextView recibe_estatus = findViewById(R.id.estatus);
        recibe_estatus.setText(estatus);

        // Acceder al botón y agregar un OnClickListener
        btnCambiarStatus = findViewById(R.id.button);
        btnCambiarStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cambiar_estatus();
            }
        });

    }

    //carga el estatus inicial de la lista desplegable
    public void colocar_estatus(String id_status) {
        // Walks listaEstatus in order, with u as the index, and selects the first entry whose part
        // before '.-' equals id_status. Example: for ['1.-A', '3.-B'] and id_status '3', '1.-A'
        // splits to '1' (no match), then '3.-B' splits to '3' and position 1 is selected. With no
        // match the selection is left as it was. loadStatus calls this after setting the adapter,
        // so setSelection has positions to pick.
        Log.d("estatus", "iniciando");
        int u=0;
        for(String item : listaEstatus) {
            String[] parte=item.split(".-");
            Log.d("estatus", "si "+id_status+"="+parte[0]);
            // Plain string comparison, so '03' would not match '3'.
            if(id_status.equals(parte[0])){
                status.setSelection(u);
                Log.d("estatus", "ENTRO Y SON IGUALES ESTATUS");
                break;
            }else{
                Log.d("estatus", "NO  ESTATUS");
            }
            u++;
        }
        Log.d("estatus", "terminando");
    }

    //carga el spinner con los estatus
    public void spinner(){
        // Resets the list and binds the Spinner, then starts the asynchronous load; the adapter is
        // only attached in the response, so until then the spinner has no items.
        listaEstatus = new ArrayList<>();
        status = findViewById(R.id.estatusp);
        loadStatus(URL_STATUS);

        status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Takes the current selection, e.g. '3.-Name' gives parts[0] = '3', and commits it
                // as id_status, replacing the value seeded in onCreate; getParams sends whatever
                // was stored last.
                String seleccionado = status.getItemAtPosition(status.getSelectedItemPosition()).toString();
                String[] parts = seleccionado.split(".-");
                SharedPreferences preferencias = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferencias.edit();
                editor.putString("id_status", parts[0]);
                editor.commit();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadStatus(String URL_STATUS) {
        // Builds the screen's request queue, then GETs URL_STATUS/id. The reply is an object whose
        // 'status' field holds an array of {id, status} objects; each becomes 'id.-status' in
        // listaEstatus, then the adapter is attached and the intent's status preselected.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_STATUS+"/"+id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString returns the array as JSON text, which is parsed again below; a
                    // missing field or bad JSON jumps to the catch before the adapter is set,
                    // leaving the spinner empty.
                    String array = jsonObject.getString("status");
                    JSONArray jsonArray = new JSONArray(array);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject o = jsonArray.getJSONObject(i);

                        String nombre = o.getString("status");
                        String numero = o.getString("id");
                        listaEstatus.add(numero + ".-" + nombre);
                    }
                    // The adapter wraps listaEstatus itself; it has to be set before
                    // colocar_estatus so that setSelection has positions to choose from.
                    status.setAdapter(new ArrayAdapter<>(cambiar_estatus.this, android.R.layout.simple_spinner_dropdown_item, listaEstatus));
                    //inicializa lista desplegable con el estatus que viene por Intent
                    colocar_estatus(id_status);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Timeouts and no-connection errors get their own message; every other failure
                // gets the generic one.
                Toast.makeText(cambiar_estatus.this, error instanceof TimeoutError || error instanceof NoConnectionError
                        ? "Tiempo de espera agotado, intente de nuevo" : "Intente de nuevo", Toast.LENGTH_LONG).show();
            }
        });

        // 30-second initial timeout with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    private void cambiar_estatus() {
        // Shows a non-cancelable dialog, POSTs id_aux and status, and dismisses the dialog in both
        // listeners. It adds the request to the requestQueue created in loadStatus.
        final ProgressDialog loading = ProgressDialog.show(this, "Conectando...", "Espere por favor...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("servidor", "https://panel.example") + "/cs/app_inventario_matriz/index.php/app_inventario/cambiar_estatus",
                new Response.Listener<String>() {
                    // Inside this listener TAG means this empty constant, not the activity's, so
                    // these logs use an empty tag.
                    public static final String TAG="";
                    @Override
                    public void onResponse(String respuesta) {
                        Log.d(TAG	, respuesta);
                        loading.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(respuesta);
                            // 'Exito' must be a boolean field; if it is absent, getBoolean throws
                            // and the catch shows the error toast.
                            boolean exito=jsonObject.getBoolean("Exito");
                                if(exito){
                                    alertas.creaAlerta(cambiar_estatus.this, "exito", "datos guardados");
                                    // On success it opens login and finishes, so this screen is
                                    // removed from the back stack.
                                    Intent intent = new Intent(cambiar_estatus.this, login.class);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    alertas.creaAlerta(cambiar_estatus.this, "error", "Intente de nuevo");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            Log.d(TAG	, "ERROR "+ e.getMessage());
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // NoConnectionError is tested before NetworkError, its superclass, so it
                        // gets the timeout message. Only these error types show a toast; any other
                        // VolleyError just closes the dialog.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(cambiar_estatus.this,"Tiempo de espera agotado, intente de nuevo",Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(cambiar_estatus.this,"Intente de nuevo",Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(cambiar_estatus.this,"Intente de nuevo",Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(cambiar_estatus.this,"Intente de nuevo",Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(cambiar_estatus.this,"Intente de nuevo",Toast.LENGTH_LONG).show();
                        }
                    }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Obtiene el estatus elegido con una instancia de la clase SharedPreferences.
                SharedPreferences preferencias=getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                // Empty string when the key is absent, and that empty value is then sent as
                // status.
                String id_status= preferencias.getString("id_status", "");

                // Hashtable rejects null values, so a null id from the intent throws here.
                Map<String,String> params = new Hashtable<String, String>();
                params.put("id_aux", id);
                params.put("status", id_status);

                Log.d(TAG, "PARAMETROS ID: "+id);
                Log.d(TAG, "PARAMETROS ESTATUS: "+id_status);
                return params;
            }
        };
        // Default timeout with up to 3 retries; each retry sends the same params again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of the queue created in loadStatus; no new requests are processed
        // after this.
        requestQueue.stop();
    }
}
