/*
 * Robolectric tests that drive the three pager pages of a started Principal. Each test selects a
 * page, drains the main looper so the fragment's view exists, and simulates a tap through the
 * AdapterView. It then checks the effect: the MediaPlayer created and started, the chooser and the
 * bytes it shares, or the store page opened. The expected counts and names come from the app's raw
 * resources, sticker assets and string arrays.
 */
package com.peldario.memessons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own started activity.
     */
    private final Principal principal = PrincipalTest.start();

    private AdapterView<?> page(int index) {
        ViewPager pager = principal.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        // Without idling, the page change and fragment setup queued on the main looper have not
        // run, and getView() can still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return (AdapterView<?>) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void sonsListsTheSoundsAndPlaysTheOneTapped() {
        AdapterView<?> list = page(0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("apito", list.getAdapter().getItem(0));
        assertEquals("buzina", list.getAdapter().getItem(1));
        DataSource buzina = DataSource.toDataSource("android.resource://com.peldario.memessons/" + R.raw.buzina);
        // Registers a 400 ms duration with no preparation delay for the resource URI of buzina, so
        // the shadow player can prepare it when create() is called.
        ShadowMediaPlayer.addMediaInfo(buzina, new ShadowMediaPlayer.MediaInfo(400, 0));
        final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        // The array holds the shadow of the player the tap creates, since a lambda can only write
        // through a final reference.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        // Position 1 is buzina, given the list order asserted above.
        list.performItemClick(null, 1, 1);
        assertEquals(buzina, played[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
    }

    @Test
    public void figurinhasSendsTheStickerTapped() throws Exception {
        AdapterView<?> grid = page(1);
        assertEquals(3, grid.getAdapter().getCount());
        ImageView sticker = (ImageView) grid.getAdapter().getView(2, null, grid);
        assertNotNull(((BitmapDrawable) sticker.getDrawable()).getBitmap());
        grid.performItemClick(null, 2, 2);
        Intent chooser = shadowOf(principal).getNextStartedActivity();
        assertEquals(principal.getString(R.string.app_name), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String name = (String) grid.getAdapter().getItem(2);
        // Reading the shared URI through the content resolver and comparing it with the asset
        // proves the cache copy is complete.
        try (InputStream sent = principal.getContentResolver().openInputStream(stream);
             InputStream shipped = principal.getAssets().open("figurinhas/" + name)) {
            assertArrayEquals(shipped.readAllBytes(), sent.readAllBytes());
        }
    }

    @Test
    public void aplicativosOpensTheStorePageOfTheAppTapped() {
        AdapterView<?> list = page(2);
        assertEquals(principal.getString(R.string.app_name), list.getAdapter().getItem(0));
        assertEquals("Outro aplicativo", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        Intent store = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.outroaplicativo", store.getDataString());
    }
}
