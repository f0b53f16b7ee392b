/*
 * Adapts historial's list of appointment maps to ListView rows, filling four text views per row
 * from the item_historial layout. It reads each map with historial's TAG_ keys and keeps the list
 * reference it was given, so the rows show whatever historial has put in that list.
 */
package com.calbefen.inventariopanama;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class historialAdaptador extends BaseAdapter{

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static and reassigned by each constructor, so it holds the inflater of the latest activity.
	 */
	private static LayoutInflater inflater = null;

	public historialAdaptador(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the row's map; getView reads data directly.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Inflates only when no recycled row is passed in; the four fields are rewritten below on
		// every call, so reused rows keep no old text.
		if(convertView == null)
			vi = inflater.inflate(R.layout.item_historial, null);

		TextView id_cita = vi.findViewById(R.id.id_cita);
		TextView vehiculo_placas = vi.findViewById(R.id.placas);
		TextView comentarios_servicio = vi.findViewById(R.id.comentarios);
		TextView fecha_creacion = vi.findViewById(R.id.fecha);

		HashMap<String, String> contacto = data.get(position);
		// Setting all values in listview
		id_cita.setText(contacto.get(historial.TAG_id_cita));
		vehiculo_placas.setText(contacto.get(historial.TAG_vehiculo_placas));
		comentarios_servicio.setText(contacto.get(historial.TAG_comentarios_servicio));
		fecha_creacion.setText(contacto.get(historial.TAG_fecha_creacion));
		return vi;
	}
}
