/*
 * Tracks whether the phone reports GSM or CDMA signal strength and keeps the result as a status
 * string. A synchronized start creates the single shared monitor and spawns a looper thread that
 * registers a listener with the telephony service. Callbacks overwrite the volatile status, which
 * getInstance().getStatus() reads. stop unregisters the listener.
 */
package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public final class SignalMonitor {
    private static volatile SignalMonitor instance = null;
    private volatile PhoneStateListener phoneListener = null;
    /**
     * Holds "e106" until the first callback arrives, and "e107" if registering the listener
     * failed.
     */
    volatile String status = "e106";

    public final void stop(Context context) {
        // Skips unregistering until the listener thread has created the listener.
        if (phoneListener != null) {
            listen(context, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void listen(Context context, int listenMode) {
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, listenMode);
    }

    public static synchronized void start(final Context context) {
        // Later calls do nothing, so only one listener thread is ever started.
        if (instance == null) {
            instance = new SignalMonitor();
            // The listener needs a thread with its own looper to receive callbacks.
            Runnable listenerLoop = new Runnable() {
                public final void run() {
                    Looper.prepare();
                    try {
                        final SignalMonitor monitor = getInstance();
                        monitor.phoneListener = new PhoneStateListener() {
                            public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
                                super.onSignalStrengthsChanged(signalStrength);
                                monitor.status = signalStrength.isGsm() ? "SIGNAL_GSM" : "SIGNAL_CDMA";
                            }
                        };
                        monitor.listen(context, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    } catch (Throwable th) {
                        getInstance().status = "e107";
                    }
                    // Blocks this thread for good, dispatching callbacks, even after a failed
                    // registration.
                    Looper.loop();
                }
            };
            new Thread(listenerLoop).start();
        }
    }

    public static SignalMonitor getInstance() {
        return instance;
    }

    public final String getStatus() {
        return this.status;
    }
}
