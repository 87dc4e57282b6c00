package com.peldario.memessons.noite;

import com.peldario.memessons.feed.MyBroadCastReceiver;

/** Alarme "noite": o "Boa noite", das 18h ate as 23:59. */
public class MyBroadCastReceiver_Noite extends MyBroadCastReceiver {
    public MyBroadCastReceiver_Noite() {
        super("noite", 18, 23, "Boa noite! 🌙 Que tal uns sons antes de dormir?");
    }
}
