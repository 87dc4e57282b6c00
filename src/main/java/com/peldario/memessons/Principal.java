/*
 * Hosts the app's main screen: a toolbar with a centered custom-font title above three tabs
 * (sounds, stickers, more apps) in a ViewPager. On its first launch it reports the install to a
 * remote counter, guarded by the "NAMEE" preference. It also schedules three repeating broadcast
 * alarms unless matching PendingIntents already exist. Default SharedPreferences hold the shared
 * state: "NAME" records whether the user tapped the rate button, and onBackPressed and the menu
 * dialog read and write it through refreshName. onCreate must run before onBackPressed, since it
 * creates the nameText holder that the back handler reads.
 */
package com.peldario.memessons;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.peldario.memessons.aplicativos.MoreAppsFragment;
import com.peldario.memessons.dia.MyBroadCastReceiver_Dia;
import com.peldario.memessons.feed.MyBroadCastReceiver;
import com.peldario.memessons.figurinhas.StickersFragment;
import com.peldario.memessons.noite.MyBroadCastReceiver_Noite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Principal extends AppCompatActivity {
    /**
     * Each alarm block in onCreate reassigns alarmManager and alarmIntent, so afterwards they
     * refer to whichever alarm was handled last.
     */
    AlarmManager alarmManager;
    PendingIntent alarmIntent;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * These TextViews are never attached to the layout; they only carry preference or intent
     * values that other methods read back as text.
     */
    TextView nameText;
    TextView counterText;
    TextView extraText;
    Toolbar toolbar;

    /**
     * Tab order follows the addFragment calls: position 0 is sounds, 1 stickers, 2 more apps;
     * TabLayout takes its labels from getPageTitle.
     */
    private void setupViewPager(ViewPager viewPager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SoundsFragment(), "Sons");
        adapter.addFragment(new StickersFragment(), "Figurinhas");
        adapter.addFragment(new MoreAppsFragment(), "+ Aplicativos");
        viewPager.setAdapter(adapter);
    }

     /**
      * Keeps fragments and titles in two parallel lists indexed by page position; addFragment
      * appends to both, so they always have the same length.
      */
     class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager manager) {
            super(manager);
        }


        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to getCount()-1 throws IndexOutOfBoundsException; the pager
            // only asks for positions inside that range.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        // POSITION_NONE: as paginas sao sempre recriadas
        @Override
        public int getItemPosition(final Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        /**
         * setupViewPager calls this before setAdapter, so the pager sees all three pages from the
         * start.
         */
        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is ignored, as it is
     * in the other store helpers.
     */
    private void storeString(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Principal.this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void storeBoolean(String key, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Principal.this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    /**
     * A null value, which the dialogs pass for "CHECKBOX", removes the key instead of storing a
     * string.
     */
    private void storeStringValue(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Principal.this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();

    }

    /**
     * The counter id is appended to this base; requestDownloadCount adds "5".
     */
    private String downloadCounterUrl = "http://counter.example/api/contadordedownloadapps1.php?id=";


    /**
     * Fire-and-forget GET: the JSON reply is ignored and failures are only logged, so onCreate
     * writes "NAMEE" whether or not the server was reached.
     */
    private void requestDownloadCount() {
        // Each call builds a new RequestQueue from the application context.
        RequestQueue queue = Volley.newRequestQueue(this.getApplicationContext());
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, downloadCounterUrl + "5", null,
                new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("ContentValues", "Error: " + error.getMessage());
                    }
                });
        // Sets a 30000 ms timeout and keeps Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }



    /**
     * Reads "NAME" with default "0", so on a fresh install the back press opens the rating dialog.
     */
    private void refreshName() {

        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(this);
        String oi = sp.getString("NAME", "0");
        nameText.setText(oi);
    }

    /**
     * The default "0" makes the first launch parse to 0 in onCreate, which triggers the download
     * report; after that "1" is stored.
     */
    private void refreshCounter() {

        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(this);
        String oi = sp.getString("NAMEE", "0");
        counterText.setText(oi);
    }

    @Override
    public void onBackPressed() {

        // Once the rate button has stored "1", back exits at once; any other value, including the
        // default "0", shows the dialog.
        if (nameText.getText().toString().equals("1")) {
               finish();
        } else {
            final AlertDialog.Builder my_dialog = new AlertDialog.Builder(Principal.this);
            my_dialog.setIcon(R.drawable.icon_app);
            my_dialog.setTitle("Obrigado por usar este aplicativo😘");
            my_dialog.setMessage("🍃❤❤🍃Por favor antes de sair avalile 5 Estrelas e deixe seu Comentario 🍃❤❤🍃");
            // The builder gets null listeners and the real ones go on the buttons after show(),
            // because getButton only returns them once the dialog is shown. Listeners attached
            // directly replace the automatic dismiss, so each handler calls dismiss itself.
            my_dialog.setPositiveButton("5 Estrelas", null);
            my_dialog.setNegativeButton("Sair", null);

            final AlertDialog dialog = my_dialog.create();
            // Touching outside leaves the dialog open; the back key can still cancel it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            final Button botao_5stars = dialog.getButton(Dialog.BUTTON_POSITIVE);
            botao_5stars.setTextColor(getResources().getColor(R.color.colorPrimary));
            botao_5stars.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View noView) {
                    dialog.dismiss();
                    // Clears "CHECKBOX" and stores "1", so the next back press skips this dialog.
                    storeStringValue("CHECKBOX", null);
                    storeStringValue("NAME", "1");
                    refreshName();
                    // Opens the store page for this app's own package name.
                    Intent laIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(laIntent);
                }
            });

            final Button botao_sair = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            botao_sair.setTextColor(getResources().getColor(R.color.colorPrimary));
            botao_sair.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View noView) {
                    storeStringValue("CHECKBOX", null);
                    // Stores "0", so the dialog appears again on the next back press.
                    storeStringValue("NAME", "0");
                    refreshName();
                    dialog.dismiss();
                    finish();
                }
            });
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // titulo centralizado com a fonte do app na barra
        TextView tv = new TextView(getApplicationContext());
        // WRAP_CONTENT in both directions, so the title view sizes to its text.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setText(getString(R.string.app_name));
        tv.setTextSize(26);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        tv.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL);
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        tv.setTypeface(type);
        // Setting only DISPLAY_SHOW_CUSTOM hides the default title and shows the TextView in its
        // place.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(tv);

        // primeira execucao: registra o download no contador
                counterText = new TextView(Principal.this);
        // counterText has to exist before refreshCounter writes into it; the stored value
        // round-trips through the TextView so it can be parsed here.
        refreshCounter();
        // Within this class "NAMEE" is only ever written as "1", so parsing sees either the
        // default "0" or "1".
        int downloadCounter = Integer.parseInt(counterText.getText().toString());
        // Example: the first launch reads "0", 0 < 1, so the request goes out and "NAMEE" becomes
        // "1"; later launches read 1 and skip it.
        if(downloadCounter < 1) {
            requestDownloadCount();
            storeBoolean("CHECKBOXX", true);
            storeString("NAMEE", "1");
        }

        // adiciona as abas viewPager
        viewPager = findViewById(R.id.viewpager);
        // The adapter must already hold its three pages when setupWithViewPager runs, because that
        // call builds the tabs from it.
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // onBackPressed reads this holder; refreshName fills it from "NAME".
        nameText = new TextView(Principal.this);
        refreshName();

        extraText = new TextView(Principal.this);
        // Holds the "EcpF" extra from the launching intent; nothing else in this class reads it.
        extraText.setText(getIntent().getStringExtra("EcpF"));

        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
        // each flag is true when that receiver's alarm is not yet registered. Matching uses
        // request code 0 and the receiver class.
        boolean alarmUpFeed = (PendingIntent.getBroadcast(Principal.this, 0,
                new Intent(Principal.this, MyBroadCastReceiver.class),
                PendingIntent.FLAG_NO_CREATE) == null);
        boolean alarmUpDia = (PendingIntent.getBroadcast(Principal.this, 0,
                new Intent(Principal.this, MyBroadCastReceiver_Dia.class),
                PendingIntent.FLAG_NO_CREATE) == null);
        boolean alarmUpNoite = (PendingIntent.getBroadcast(Principal.this, 0,
                new Intent(Principal.this, MyBroadCastReceiver_Noite.class),
                PendingIntent.FLAG_NO_CREATE) == null);
        // A trigger time of 0 lies in the past, so the first broadcast fires right away and then
        // repeats about every 1000 * 10 = 10000 ms. Inexact repeating lets the system shift when
        // each one is delivered.
        if (alarmUpFeed ) {
            Log.i("Script", "novo alarme MainActivity");
            alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntentfe = new Intent(Principal.this, MyBroadCastReceiver.class);
            // Flags 0 creates the PendingIntent, so on the next onCreate the FLAG_NO_CREATE check
            // finds it and skips rescheduling.
            alarmIntent = PendingIntent.getBroadcast(this, 0, alarmIntentfe, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, 1000 * 10, alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, 1000 * 10, alarmIntent);
            } else {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, 1000 * 10, alarmIntent);
            }
        } else {
            Log.i("Script", "Alarme feed já ativo MainActivity");
        }

        // Same pattern for the day receiver.
        if (alarmUpDia) {
            Log.i("Script", "novo alarme dia MainActivity");
            alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntentdia = new Intent(Principal.this, MyBroadCastReceiver_Dia.class);
            alarmIntent = PendingIntent.getBroadcast(this, 0, alarmIntentdia, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, 1000 * 10, alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, 1000 * 10, alarmIntent);
            } else {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, 1000 * 10, alarmIntent);
            }
        } else {
            Log.i("Script", "Alarme dia já ativo MainActivity");
        }

        // Same pattern for the night receiver; after this block alarmIntent refers to the night
        // PendingIntent if it was created here.
        if (alarmUpNoite) {
            Log.i("Script", "novo alarme noite MainActivity");
            alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntentnoite = new Intent(Principal.this, MyBroadCastReceiver_Noite.class);
            alarmIntent = PendingIntent.getBroadcast(this, 0, alarmIntentnoite, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, 1000 * 10, alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, 1000 * 10, alarmIntent);
            } else {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, 1000 * 10, alarmIntent);
            }
        } else {
            Log.i("Script", "Alarme noite já ativo MainActivity");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu rMenu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.more_menu, rMenu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Same rating dialog as onBackPressed, but the negative button shares the app instead
            // of exiting.
            case R.id.more_apps: {
                final AlertDialog.Builder my_dialog = new AlertDialog.Builder(Principal.this);
                my_dialog.setIcon(R.drawable.icon_app);
                my_dialog.setTitle("Obrigado por usar este aplicativo😘");
                my_dialog.setMessage("🍃❤❤🍃Por favor avalile 5 Estrelas e deixe seu Comentario🍃❤❤🍃");
                my_dialog.setPositiveButton("5 Estrelas", null);
                my_dialog.setNegativeButton("Compartilhar", null);

                final AlertDialog dialog = my_dialog.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                final Button botao_5stars = dialog.getButton(Dialog.BUTTON_POSITIVE);
                botao_5stars.setTextColor(getResources().getColor(R.color.colorPrimary));
                botao_5stars.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View noView) {
                        dialog.dismiss();
                        storeStringValue("CHECKBOX", null);
                        // Storing "1" here also makes later back presses exit without the dialog.
                        storeStringValue("NAME", "1");
                        refreshName();
                        Intent laIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(laIntent);
                    }
                });

                final Button botao_sair = dialog.getButton(Dialog.BUTTON_NEGATIVE);
                botao_sair.setTextColor(getResources().getColor(R.color.colorPrimary));
                botao_sair.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View noView) {
                        dialog.dismiss();
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Plain-text share of the app name and store link, offered through a
                        // chooser titled with the app name.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Estou te enviando um Exelente aplicativo " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName());
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)));
                    }
                });
                return true;
            }

            case R.id.insta:
                Uri uri = Uri.parse("https://www.instagram.com/sample_profile/");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Restricting the intent to the Instagram package makes startActivity throw
                // ActivityNotFoundException when that app isn't installed. The catch then opens
                // the same URL with any app that handles it.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/sample_profile/")));
                }
                // The toast shows after either path.
                Toast toastt = Toast.makeText(Principal.this, "Segue lá!❤️", Toast.LENGTH_SHORT);
                toastt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toastt.show();
                return true;


            default:
                // Items not handled here are passed to the superclass.
                return super.onOptionsItemSelected(item);

        }

    }

}
