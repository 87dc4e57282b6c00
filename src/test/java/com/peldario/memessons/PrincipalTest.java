/*
 * Robolectric tests of the main activity: its centred title and three tabs, the rating dialog on
 * back, the more-apps and profile menu items, the alarms scheduled on first start and the download
 * count sent once. The static helpers start(), latestDialog() and menu() are also used by the page
 * and receiver tests. Several tests call start() twice in one method. What the first start saves
 * is still there for the second, which is how first-start-only behaviour is checked.
 */
package com.peldario.memessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import counter.CounterServer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {
    /**
     * STORE is the store page expected for this app's own package, and PROFILE is the profile page
     * the insta item must open.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.peldario.memessons";
    static final String PROFILE = "https://www.instagram.com/sample_profile/";

    static Principal start() {
        // setup() takes the activity through create, start, resume and visible, so views and menus
        // exist on return.
        return Robolectric.buildActivity(Principal.class).setup().get();
    }

    static AlertDialog latestDialog() {
        // The cast holds only when the last shown dialog is an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void menu(Principal principal, int id) {
        Toolbar toolbar = principal.findViewById(R.id.toolbar);
        // Runs the toolbar item as a tap would; a false result, meaning nothing was performed for
        // that id, fails the test.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
    }

    @Test
    public void startsWithCentredTitleAndThreeTabs() {
        Principal principal = start();
        TextView title = (TextView) principal.getSupportActionBar().getCustomView();
        assertEquals(principal.getString(R.string.app_name), title.getText().toString());
        TabLayout tabs = principal.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Sons", tabs.getTabAt(0).getText());
        assertEquals("Figurinhas", tabs.getTabAt(1).getText());
        assertEquals("+ Aplicativos", tabs.getTabAt(2).getText());
    }

    @Test
    public void backAsksForRatingUntilRated() {
        Principal first = start();
        first.onBackPressed();
        assertEquals("5 Estrelas", latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Sair", latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Leaving with Sair finishes without rating, so the fresh activity below still asks.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(first.isFinishing());

        Principal second = start();
        second.onBackPressed();
        AlertDialog dialog = latestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        // After rating, back finishes at once; assertSame shows that no new dialog was shown.
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertSame(dialog, latestDialog());
    }

    @Test
    public void moreAppsMenuRatesAndShares() {
        Principal principal = start();
        String appName = principal.getString(R.string.app_name);
        // In the more-apps dialog, the positive button opens the store and the negative one shares
        // text/plain containing the app name, a space and the store URL.
        menu(principal, R.id.more_apps);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(STORE, shadowOf(principal).getNextStartedActivity().getDataString());

        menu(principal, R.id.more_apps);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent chooser = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(appName, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(appName + " " + STORE));
    }

    @Test
    public void instaMenuOpensTheProfileInTheAppOrABrowser() {
        Principal principal = start();
        menu(principal, R.id.insta);
        // With Robolectric's activity checks off, the intent aimed at the profile app's package is
        // accepted even though nothing resolves it.
        Intent app = shadowOf(principal).getNextStartedActivity();
        assertEquals("com.instagram.android", app.getPackage());
        assertEquals(PROFILE, app.getDataString());
        assertEquals("Segue lá!❤️", ShadowToast.getTextOfLatestToast());

        // Turning checks on and registering a handler only for the plain VIEW intent makes the
        // package-aimed one unresolvable, so the package-free intent is expected next.
        shadowOf(principal.getApplication()).checkActivities(true);
        shadowOf(principal.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PROFILE)), new ResolveInfo());
        // Clears the first toast so the next assertion sees only the second one.
        ShadowToast.reset();
        menu(principal, R.id.insta);
        Intent any = shadowOf(principal).getNextStartedActivity();
        assertNull(any.getPackage());
        assertEquals(PROFILE, any.getDataString());
        assertEquals("Segue lá!❤️", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartSchedulesThreeAlarmsAndLaterStartsNone() {
        Principal principal = start();
        AlarmManager alarmManager = principal.getSystemService(AlarmManager.class);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        Set<String> receivers = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Each alarm repeats every 10000 ms.
            assertEquals(10000, alarm.interval);
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // Cancelling each alarm empties the list, so after the second start any entry would be
            // a new schedule.
            alarmManager.cancel(alarm.operation);
        }
        assertEquals(Set.of("com.peldario.memessons.feed.MyBroadCastReceiver",
                "com.peldario.memessons.dia.MyBroadCastReceiver_Dia",
                "com.peldario.memessons.noite.MyBroadCastReceiver_Noite"), receivers);

        start();
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void firstStartCountsTheDownloadOnce() throws Exception {
        // Port 0 lets the system pick a free port; the proxy properties send the app's plain HTTP
        // requests to this local counter.
        CounterServer counter = new CounterServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(counter.port()));
        try {
            Principal principal = start();
            // The request may arrive after start() returns, so this polls up to 100 times at 100
            // ms intervals and stops once id 5 has a hit.
            for (int i = 0; i < 100 && counter.downloads("5") == 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(1, counter.downloads("5"));
            assertEquals("1", PreferenceManager.getDefaultSharedPreferences(principal).getString("NAMEE", null));

            // A second start with the same saved preferences must not call again; the one-second
            // wait gives a stray request time to arrive.
            start();
            Thread.sleep(1000);
            assertEquals(1, counter.downloads("5"));
        } finally {
            // Clearing the proxy keeps later tests from routing through the stopped server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            counter.stop();
        }
    }
}
