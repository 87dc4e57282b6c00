/*
 * Lists the file names under the figurinhas asset folder and decodes each into an ImageView in a
 * three-column grid. On a tap it copies that asset into a cache folder and offers it to other apps
 * through a chooser. The same names array feeds the adapter and the tap lookup, so a grid position
 * maps straight to its file, and every open prefixes the folder because list() returns bare names.
 */
package com.peldario.memessons.figurinhas;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.peldario.memessons.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Pagina "Figurinhas": mostra as figurinhas de assets/figurinhas e envia a tocada como imagem. */
public class StickersFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String[] figurinhas;
        try {
            figurinhas = getResources().getAssets().list("figurinhas");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        GridView grade = new GridView(getContext());
        grade.setNumColumns(3);
        // The layout id 0 is never inflated because getView is overridden.
        grade.setAdapter(new ArrayAdapter<String>(getContext(), 0, figurinhas) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled view only if it is an ImageView, and decodes the bitmap again
                // on every bind from a stream the try closes.
                ImageView imagem = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                try (InputStream in = getContext().getAssets().open("figurinhas/" + getItem(position))) {
                    imagem.setImageBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return imagem;
            }
        });
        grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                enviar(figurinhas[position]);
            }
        });
        return grade;
    }

    private void enviar(String figurinha) {
        // The copy lands at cacheDir/figurinhas/<name>, overwriting any earlier copy; mkdirs must
        // run first since FileOutputStream cannot create missing folders.
        File pasta = new File(requireContext().getCacheDir(), "figurinhas");
        File arquivo = new File(pasta, figurinha);
        pasta.mkdirs();
        try (InputStream in = getResources().getAssets().open("figurinhas/" + figurinha);
             OutputStream out = new FileOutputStream(arquivo)) {
            byte[] buffer = new byte[8192];
            // Copies up to 8192 bytes per round until read returns -1; a 20000-byte asset read in
            // full buffers takes 8192, 8192 and 3616.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The authority must match a FileProvider declared for this package whose paths cover the
        // cache folder; the read grant lets the chosen app open the URI.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", arquivo);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("image/png");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)));
    }
}
