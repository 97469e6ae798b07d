/*
 * Exercises small support classes under the Robolectric runner, one test per area: session
 * settings read from manifest metadata, datastore corruption handlers, main-thread handlers and
 * dispatchers, fragment error messages, the thread-local random provider, the typed array factory,
 * and the ISO-style period parser used for billing. Each test builds its own objects and shares
 * only the empty coroutine context, so the tests do not depend on their order.
 */
package dallatix.talkingpets.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragment.error.FragmentContainerException;
import app.fragment.error.FragmentReuseException;
import app.fragment.error.GetTargetFragmentException;
import app.fragment.error.UserVisibleHintException;
import app.mainthread.HandlerContext;
import app.mainthread.MainDispatcher;
import app.mainthread.MainThreadHandler;
import app.resources.DrawableRes;
import arrays.ArrayFactoryKt;
import billing.BillingPeriod;
import datastore.CorruptionException;
import datastore.ProducingCorruptionHandler;
import datastore.ThrowingCorruptionHandler;
import random.ThreadLocalRandomProvider;
import sessions.config.ManifestSessionConfigs;
import sessions.config.SessionConfigs;

/** The support classes, each through its public members. */
@RunWith(RobolectricTestRunner.class)
public class SupportClassesTest {
    /**
     * Empty coroutine context passed wherever a dispatcher asks for one; the dispatch checks below
     * depend on the dispatcher itself, not on context elements.
     */
    private static final EmptyCoroutineContext NONE = EmptyCoroutineContext.INSTANCE;

    @Test
    public void sessionConfigsFromManifestMetaDataAndTheirEquality() {
        // With no metadata in the app's manifest, every getter returns null. refresh returns Unit
        // rather than a suspension marker, so it completes without needing a continuation.
        Application app = RuntimeEnvironment.getApplication();
        ManifestSessionConfigs absent = new ManifestSessionConfigs(app);
        assertNull(absent.getSessionEnabled());
        assertNull(absent.getRestartTimeout());
        assertNull(absent.getSamplingRate());
        assertSame(Unit.INSTANCE, absent.refresh(null));
        Bundle meta = new Bundle();
        meta.putBoolean("firebase_sessions_enabled", false);
        meta.putInt("firebase_sessions_sessions_restart_timeout", 90);
        meta.putDouble("firebase_sessions_sampling_rate", 0.25);
        // The metadata is written into the shadow package info before the second instance is
        // constructed, so that instance sees the boolean, int and double values.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        ManifestSessionConfigs set = new ManifestSessionConfigs(app);
        assertEquals(Boolean.FALSE, set.getSessionEnabled());
        // The int 90 comes back as a duration printed "1m 30s", which shows the restart timeout is
        // read as seconds.
        assertEquals("1m 30s", set.getRestartTimeout().toString());
        assertEquals(0.25, set.getSamplingRate(), 0);
        // Equality is by value: the same five arguments give equal objects with equal hashes.
        // Changing a nullable field from null to 0.0, or the last long from 5 to 6, makes them
        // unequal.
        SessionConfigs config = new SessionConfigs(true, null, 30, null, 5L);
        SessionConfigs same = new SessionConfigs(true, null, 30, null, 5L);
        assertEquals(config, same);
        assertEquals(config.hashCode(), same.hashCode());
        assertNotEquals(config, new SessionConfigs(true, 0.0, 30, null, 5L));
        assertNotEquals(config, new SessionConfigs(true, null, 30, null, 6L));
    }

    @Test
    public void corruptionHandlersRethrowOrProduceNewData() throws Exception {
        // ThrowingCorruptionHandler rethrows the very exception instance it was handed.
        // ProducingCorruptionHandler returns whatever its lambda builds from that exception, here
        // "fresh after " plus the message.
        CorruptionException corrupt = new CorruptionException("bad bytes", null);
        assertSame(corrupt, assertThrows(CorruptionException.class, () -> new ThrowingCorruptionHandler<String>().handleCorruption(corrupt, null)));
        assertEquals("fresh after bad bytes", new ProducingCorruptionHandler<String>(e -> "fresh after " + e.getMessage()).handleCorruption(corrupt, null));
        // A null producer is rejected at construction with a NullPointerException whose message
        // ends with the parameter name, as Kotlin's non-null parameter checks report it.
        assertTrue(assertThrows(NullPointerException.class, () -> new ProducingCorruptionHandler<String>(null)).getMessage().endsWith("produceNewData"));
    }

    @Test
    public void mainThreadHandlersAndDispatcher() throws Exception {
        // The boolean decides whether messages sent through the handler are flagged asynchronous;
        // both handlers post to the main looper.
        Handler sync = MainThreadHandler.createHandler(Looper.getMainLooper(), false);
        Handler async = MainThreadHandler.createHandler(Looper.getMainLooper(), true);
        Message plain = Message.obtain(sync), asyncMessage = Message.obtain(async);
        sync.sendMessage(plain);
        async.sendMessage(asyncMessage);
        assertFalse(plain.isAsynchronous());
        assertTrue(asyncMessage.isAsynchronous());

        // The shared dispatcher reports that a dispatch is needed even though the test runs on the
        // main looper thread, so the block is queued. Its immediate variant reports that no
        // dispatch is needed there.
        MainDispatcher main = MainThreadHandler.mainDispatcher;
        List<Thread> ran = new ArrayList<>();
        assertTrue(main.isDispatchNeeded(NONE));
        assertFalse(main.getImmediate().isDispatchNeeded(NONE));
        // The block only runs once the main looper is idled, and then exactly once on the looper's
        // thread.
        main.dispatch(NONE, () -> ran.add(Thread.currentThread()));
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper().getThread()), ran);

        // The thread is started, quit and joined, so its looper is dead before the dispatch. The
        // latch shows that dispatching through a HandlerContext on that looper still runs the
        // block within five seconds instead of losing it.
        HandlerThread quit = new HandlerThread("quit");
        quit.start();
        Handler dead = new Handler(quit.getLooper());
        quit.quit();
        quit.join();
        CountDownLatch done = new CountDownLatch(1);
        new HandlerContext(dead).dispatch(NONE, done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void fragmentErrorsNameTheFragmentAndValue() {
        // Each fragment exception builds its message from the fragment's toString plus, where one
        // is given, the hint value, the previous ID or the container view.
        Fragment fragment = new Fragment();
        FrameLayout box = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals("Attempting to get target fragment from fragment " + fragment, new GetTargetFragmentException(fragment).getMessage());
        assertEquals("Attempting to set user visible hint to true for fragment " + fragment, new UserVisibleHintException(fragment, true).getMessage());
        assertEquals("Attempting to reuse fragment " + fragment + " with previous ID id7", new FragmentReuseException(fragment, "id7").getMessage());
        assertEquals("Attempting to use <fragment> tag to add fragment " + fragment + " to container " + box,
                new FragmentContainerException(fragment, box).getMessage());
    }

    @Test
    public void threadLocalRandomDrawsEveryValueInRange() {
        // 400 draws of 3 bits must hit all eight values 0 to 7; the chance of missing any single
        // value is (7/8)^400, which is negligible. nextInt(-5, 5) stays in the half-open range -5
        // to 4, and nextBits(0) yields 0.
        ThreadLocalRandomProvider random = new ThreadLocalRandomProvider();
        Set<Integer> bits = new HashSet<>();
        for (int i = 0; i < 400; i++) {
            bits.add(random.nextBits(3));
            int value = random.nextInt(-5, 5);
            assertTrue(value >= -5 && value < 5);
        }
        assertEquals(Set.of(0, 1, 2, 3, 4, 5, 6, 7), bits);
        assertEquals(0, random.nextBits(0));
    }

    @Test
    public void newTypedArrayKeepsTheRuntimeElementType() {
        // The new array takes the runtime component type of the sample, String[], and the
        // requested length 3, even though its static type is Object[].
        Object[] made = ArrayFactoryKt.newTypedArray((Object[]) new String[]{"a"}, 3);
        assertEquals(String[].class, made.getClass());
        assertEquals(3, made.length);
        assertEquals(2131231167, DrawableRes.mtrl_ic_cancel);
    }

    @Test
    public void billingPeriodParsesIsoPeriodsWithWeeksAndSigns() {
        // Weeks are folded into days: 2W3D gives 2*7+3 = 17. A leading minus negates every field,
        // so -P6M gives -6 months and -P-1W gives +7 days. Letters may be lower case and numbers
        // may carry a plus sign. An all-zero result is the shared zero instance itself.
        BillingPeriod.PeriodParser parser = BillingPeriod.Companion;
        assertEquals(new BillingPeriod(1, 2, 17), parser.parse("P1Y2M2W3D"));
        assertEquals(new BillingPeriod(0, -6, 0), parser.parse("-P6M"));
        assertEquals(new BillingPeriod(0, 0, 7), parser.parse("-P-1W"));
        assertEquals(new BillingPeriod(1, 0, 0), parser.parse("p+1y"));
        assertSame(BillingPeriod.getZero(), parser.parse("P0Y0D"));
    }

    @Test
    public void billingPeriodRejectsBadTextAndOverflow() {
        BillingPeriod.PeriodParser parser = BillingPeriod.Companion;
        // Each bad text fails with a message naming that text, and parseOrNull returns null for it
        // instead. "P" has no fields, "1Y" lacks the P, "P1D2Y" has its units out of order, and
        // "P1.5D" has a fraction.
        for (String bad : new String[]{"P", "1Y", "P1D2Y", "P1.5D"}) {
            assertEquals("Text cannot be parsed to a Period: " + bad, assertThrows(RuntimeException.class, () -> parser.parse(bad)).getMessage());
            assertNull(parser.parseOrNull(bad));
        }
        assertNull(parser.parseOrNull(""));
        // A number too big for an int wraps a NumberFormatException. Negating -2147483648 days
        // wraps an ArithmeticException. 306783379 weeks times 7 is 2147483653, above the int
        // maximum 2147483647, so it throws ArithmeticException directly, as does adding 7 days to
        // the maximum day count.
        assertTrue(assertThrows(RuntimeException.class, () -> parser.parse("P9999999999D")).getCause() instanceof NumberFormatException);
        assertTrue(assertThrows(RuntimeException.class, () -> parser.parse("-P-2147483648D")).getCause() instanceof ArithmeticException);
        assertThrows(ArithmeticException.class, () -> parser.parse("P306783379W"));
        assertThrows(ArithmeticException.class, () -> parser.parse("P1W2147483647D"));
    }
}
