/*
 * Reads every public field of R.raw by reflection, showing the field names in a plain list and
 * keeping each resource id at the same index in a parallel list. A tap releases any sound still
 * held in player, then creates and starts a new MediaPlayer for the id at the tapped position.
 * parar() and onDestroyView share that field, so no more than one player is kept.
 */
package com.peldario.memessons;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Pagina "Sons": lista os sons de res/raw pelo nome do arquivo e toca o que for tocado. */
public class SoundsFragment extends Fragment {
    private MediaPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> nomes = new ArrayList<>();
        final List<Integer> sons = new ArrayList<>();
        // Both lists grow in the same step, so adapter position i always maps to sons.get(i);
        // getInt(null) works because R fields are static.
        for (Field som : R.raw.class.getFields()) {
            try {
                sons.add(som.getInt(null));
                nomes.add(som.getName());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        ListView lista = new ListView(getContext());
        lista.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, nomes));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                parar();
                // create returns null when the id cannot be prepared, and player then stays null.
                player = MediaPlayer.create(getContext(), sons.get(position));
                if (player != null) {
                    player.start();
                }
            }
        });
        return lista;
    }

    private void parar() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        parar();
        super.onDestroyView();
    }
}
