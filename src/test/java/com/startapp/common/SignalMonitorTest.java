/*
 * Tests the SignalMonitor singleton under Robolectric: start registers a signal-strength listener
 * on a shadowed TelephonyManager, and getStatus reports "e106" until a signal arrives, then the
 * signal type. Signals are pushed through the shadow to check the GSM and CDMA results, that stop
 * ignores later signals, and that a missing telephony service leads to "e107".
 */
package com.startapp.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.telephony.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SignalMonitorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));
    private final SignalStrength cdma = new SignalStrength();

    @Before
    public void reset() {
        // Clears the static singleton so each test's start builds a fresh monitor.
        ReflectionHelpers.setStaticField(SignalMonitor.class, "instance", null);
        // Gives this SignalStrength a CDMA part, so it reports CDMA while a plain one reports GSM.
        ReflectionHelpers.setField(cdma, "mCdma", new CellSignalStrengthCdma(-80, -90, -80, -90, 5));
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Polls every 10 ms for up to about five seconds, because registration and failure can
        // finish after start returns.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    private SignalMonitor startAndRegister() throws Exception {
        SignalMonitor.start(context);
        assertEquals("e106", SignalMonitor.getInstance().getStatus());
        // A signal pushed before the listener is registered would not reach the monitor.
        await(() -> telephony.getEventFlags() == PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        return SignalMonitor.getInstance();
    }

    @Test
    public void reportsSignalType() throws Exception {
        SignalMonitor monitor = startAndRegister();
        telephony.setSignalStrength(new SignalStrength());
        assertEquals("SIGNAL_GSM", monitor.getStatus());
        telephony.setSignalStrength(cdma);
        assertEquals("SIGNAL_CDMA", monitor.getStatus());
        // A second start must reuse the existing instance.
        SignalMonitor.start(context);
        assertSame(monitor, SignalMonitor.getInstance());
    }

    @Test
    public void stopIgnoresLaterSignals() throws Exception {
        SignalMonitor monitor = startAndRegister();
        monitor.stop(context);
        telephony.setSignalStrength(cdma);
        assertEquals("e106", monitor.getStatus());
    }

    @Test
    public void setupFailureGivesE107() throws Exception {
        SignalMonitor.start(new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                // A null service makes setup fail, which sets the status to "e107" after start
                // returns.
                return null;
            }
        });
        await(() -> "e107".equals(SignalMonitor.getInstance().getStatus()));
    }
}
