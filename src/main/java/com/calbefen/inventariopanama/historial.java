/*
 * Lists the service appointments tied to the last scanned serial. Each onResume clears contactList
 * and POSTs the 'token1' preference, which lectorOrden stores, as 'serie'. The 'citas' array in
 * the response becomes one map per appointment, keyed by the TAG_ constants, and is bound to the
 * ListView through historialAdaptador. The adapter gets this same list object, so clearing it
 * before each reload is what keeps rows from repeating. The request queue lives from onCreate to
 * onDestroy.
 */
package com.calbefen.inventariopanama;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class historial extends Activity {
    MediaPlayer mp;
    private ProgressDialog pDialog;
    /**
     * Last parsed 'citas' array; replaced on each response.
     */
    JSONArray lista = null;
    private static final String TAG = historial.class.getSimpleName();
    /**
     * Rows for the adapter, passed to historialAdaptador by reference; each map holds the nine
     * TAG_ keys.
     */
    private ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
    private static historialAdaptador adapter;
    private ListView listView;
    private RequestQueue requestQueue; //una cola para la pantalla, se detiene en onDestroy

    /**
     * These keys read the server JSON and also key the row maps; historialAdaptador reads four of
     * them, so changing one here affects both sides.
     */
    static final String TAG_id_cita = "id_cita";
    static final String TAG_transporte = "transporte";
    static final String TAG_vehiculo_anio = "vehiculo_anio";
    static final String TAG_vehiculo_modelo = "vehiculo_modelo";
    static final String TAG_vehiculo_placas = "vehiculo_placas";
    static final String TAG_vehiculo_numero_serie = "vehiculo_numero_serie";
    static final String TAG_comentarios_servicio = "comentarios_servicio";
    static final String TAG_asesor = "asesor";
    static final String TAG_fecha_creacion = "fecha_creacion";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historial);

        // Set up as non-cancelable; the request itself shows the separate dialog created in
        // ver_servicios.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        // Built here, before onResume runs, so ver_servicios always has a queue to add to.
        requestQueue = Volley.newRequestQueue(historial.this);

        String id=getIntent().getStringExtra("id");  //obtener dataos del intent

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on first start, and ver_servicios is called only from here, so this
        // is where the list is loaded every time.
        contactList.clear();    //limpia la lista, para que no se repitan los datos
        ver_servicios();
    }

    //Carga los datos que el Json trajo en la lista
    private void ver_servicios() {
        // Non-cancelable dialog that both listeners dismiss.
        final ProgressDialog loading = ProgressDialog.show(this, "Conectando...", "Espere por favor...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("servidor", "https://panel.example") + "/cs/servicios_demo/citas/getCitasAndOrden",
                new Response.Listener<String>() {
                    public static final String TAG="";
                    @Override
                    public void onResponse(String respuesta) {
                        Log.d(TAG	, respuesta);
                        loading.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(respuesta);
                            // The 'citas' field is read as text and parsed as an array; a missing
                            // field or non-array text goes to the catch.
                            String citas=jsonObject.getString("citas");
                            lista = new JSONArray(citas);

                            if (lista != null) {
                                for (int i = 0; i < lista.length(); i++) {

                                    JSONObject o = lista.getJSONObject(i);
                                    // getString throws on any missing key and ends the loop; rows
                                    // added before then stay in contactList, but the adapter below
                                    // is not set in that pass.
                                    final String id_cita = o.getString(TAG_id_cita);
                                    final String transporte = o.getString(TAG_transporte);
                                    final String vehiculo_anio = o.getString(TAG_vehiculo_anio);
                                    String vehiculo_modelo = o.getString(TAG_vehiculo_modelo);
                                    String vehiculo_placas = o.getString(TAG_vehiculo_placas);
                                    String vehiculo_numero_serie = o.getString(TAG_vehiculo_numero_serie);
                                    String comentarios_servicio = o.getString(TAG_comentarios_servicio);
                                    String asesor = o.getString(TAG_asesor);
                                    String fecha_creacion = o.getString(TAG_fecha_creacion);

                                    // tmp hashmap for single contact
                                    HashMap<String, String> contact = new HashMap<String, String>();

                                    // adding each child node to HashMap key => value, para lo de la lista
                                    contact.put(TAG_id_cita, "ID:"+id_cita);
                                    contact.put(TAG_transporte, transporte);
                                    contact.put(TAG_vehiculo_anio, vehiculo_anio);
                                    contact.put(TAG_vehiculo_modelo, vehiculo_modelo);
                                    // Like the id above, the plates, comments and date get a label
                                    // prefix, e.g. id_cita 57 became 'ID:57'; the other five
                                    // values are stored as received.
                                    contact.put(TAG_vehiculo_placas, "Placas:"+vehiculo_placas);
                                    contact.put(TAG_vehiculo_numero_serie, vehiculo_numero_serie);
                                    contact.put(TAG_comentarios_servicio, "Comentarios:"+comentarios_servicio);
                                    contact.put(TAG_asesor, asesor);
                                    contact.put(TAG_fecha_creacion, "Fecha:"+fecha_creacion);
                                    // adding contact to contact list
                                    contactList.add(contact);
                                }
                                // Carga la lista con los elementos
                                adapter = new historialAdaptador(historial.this, contactList);
                                // A new adapter over the same contactList is attached after each
                                // successful load.
                                listView = findViewById(R.id.list);
                                listView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // NoConnectionError is checked before its superclass NetworkError, so it
                        // gets the timeout message; error types not listed show nothing.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(historial.this,"Tiempo de espera agotado, intente de nuevo",Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(historial.this,"Intente de nuevo",Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(historial.this,"Intente de nuevo",Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(historial.this,"Intente de nuevo",Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(historial.this,"Intente de nuevo",Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Obtiene la serie guardada con una instancia de la clase SharedPreferences.
                SharedPreferences preferencias=getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                preferencias.edit();
                // The serial lectorOrden saved under 'token1'; empty string if nothing has been
                // scanned yet.
                String token= preferencias.getString("token1", "");

                Map<String,String> params = new Hashtable<String, String>();
                params.put("serie", token);
                return params;
            }
        };
        // Default timeout with up to 3 retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue built in onCreate.
        requestQueue.stop();
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
