/*
 * Broadcast receiver that forwards the intent's url extra to the default EventBus as a CtrEvent,
 * passing it on unchanged even when absent.
 */
package com.brarara.wcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarara.wcs.receiver.eventbus.CtrEvent;

import de.greenrobot.event.EventBus;

public class CtrReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("url");
        EventBus.getDefault().post(new CtrEvent(url));
    }

}
