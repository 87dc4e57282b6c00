/*
 * Posts a notification when its alarm fires, but only if the local hour lies within de..ate
 * inclusive and this alarm name has not posted yet today. The day is remembered in the default
 * SharedPreferences under NOTIFICADO_ plus the name. The same name also sets the request code, the
 * notification id and the EcpF extra, so the feed, dia and noite variants throttle and show
 * independently.
 */
package com.peldario.memessons.feed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.peldario.memessons.Principal;
import com.peldario.memessons.R;

import java.util.Calendar;

/**
 * Alarme "feed": no maximo uma notificacao por dia, entre as horas {@code de} e {@code ate}. Tocar
 * nela abre Principal com o extra "EcpF" igual ao nome do alarme.
 */
public class MyBroadCastReceiver extends BroadcastReceiver {
    private final String nome;
    /**
     * Inclusive bounds on HOUR_OF_DAY, e.g. 6 and 11 accept 6:00 through 11:59.
     */
    private final int de;
    private final int ate;
    private final String texto;

    public MyBroadCastReceiver() {
        this("feed", 0, 23, "Venha ouvir os sons e mandar as figurinhas! 😂");
    }

    protected MyBroadCastReceiver(String nome, int de, int ate, String texto) {
        this.nome = nome;
        this.de = de;
        this.ate = ate;
        this.texto = texto;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar agora = Calendar.getInstance();
        int hora = agora.get(Calendar.HOUR_OF_DAY);
        // Year plus day of year changes at local midnight, so the stored marker stops matching
        // each new day.
        String hoje = agora.get(Calendar.YEAR) + "-" + agora.get(Calendar.DAY_OF_YEAR);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (hora < de || hora > ate || hoje.equals(sp.getString("NOTIFICADO_" + nome, null))) {
            return;
        }
        // Marks the day synchronously before posting, so a repeat fire later that day returns at
        // the check above.
        sp.edit().putString("NOTIFICADO_" + nome, hoje).commit();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; recreating the same id does not add another channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("memessons",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent abrir = new Intent(context, Principal.class).putExtra("EcpF", nome);
        // Distinct request codes per name keep each alarm's PendingIntent and its EcpF extra
        // apart; FLAG_UPDATE_CURRENT refreshes the extra of an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nome.hashCode(), abrir,
                PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(nome.hashCode(), new NotificationCompat.Builder(context, "memessons")
                .setSmallIcon(R.drawable.icon_app)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(texto)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
