package com.sybetra.siloarmPh.player;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Base of receivers for the device's idle (Doze) mode changes. Filter matches
 * PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED, which exists from API 23; a subclass's onReceive
 * reads the new state.
 */
public abstract class IdleChangeReceiver extends BroadcastReceiver {
    public static final IntentFilter Filter = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
}
