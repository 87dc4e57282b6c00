/*
 * Shows the names array in a plain list and, on a tap, opens the store details page for the
 * package at the same index of the packages array, so the two arrays must keep the same length and
 * order.
 */
package com.peldario.memessons.aplicativos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.peldario.memessons.R;

/** Pagina "+ Aplicativos": lista os apps do autor (res/values) e abre a pagina da loja do tocado. */
public class MoreAppsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String[] pacotes = getResources().getStringArray(R.array.apps_packages);
        ListView lista = new ListView(getContext());
        lista.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.apps_names)));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The package is appended after id=, e.g. position 1 holding
                // com.example.outroaplicativo targets that app's page; any app that handles the
                // https URL may open it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pacotes[position])));
            }
        });
        return lista;
    }
}
