package com.peldario.memessons.dia;

import com.peldario.memessons.feed.MyBroadCastReceiver;

/** Alarme "dia": o "Bom dia", das 6h ate as 11:59. */
public class MyBroadCastReceiver_Dia extends MyBroadCastReceiver {
    /**
     * Posts only from 6 through 11, since only hours above 11 are rejected.
     */
    public MyBroadCastReceiver_Dia() {
        super("dia", 6, 11, "Bom dia! ☀️ Comece o dia rindo com os sons e as figurinhas.");
    }
}
