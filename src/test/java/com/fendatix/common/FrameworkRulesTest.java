/*
 * Checks three shared rules under Robolectric. An ACache entry disappears after its lifetime, and
 * ResponseTransformer runs work off the main thread while delivering results and errors on it.
 * OrderStatusHelper maps status and payment codes to Chinese texts, with an empty string for null
 * or unknown codes. The server is started once for the whole class, before any test runs.
 */
package com.fendatix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendatix.base.support.helper.OrderStatusHelper;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.cache.ACache;
import com.fendatix.evpop.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;
import rx.Subscriber;

/** Framework rules the jobs rest on: the cache's expiry, the request threading, the order texts. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void aCachedValuePastItsExpiryIsGone() throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // Stores a JSON array text with a lifetime of 1. The 1100 ms sleep below passes that
        // lifetime, after which the same read returns null.
        cache.put("rule", "[{\"city\":\"南京\"}]", 1);
        assertNotNull(cache.getAsJSONArray("rule"));
        Thread.sleep(1100);
        assertNull(cache.getAsJSONArray("rule"));
    }

    @Test
    public void requestsRunOffTheMainThreadAndAnswersAndErrorsArriveOnItUnchanged() throws Exception {
        HttpException failure = new HttpException(Response.error(500, ResponseBody.create(null, "")));
        Recorder answer = new Recorder();
        Recorder error = new Recorder();

        // fromCallable emits the thread the callable ran on. The value received therefore shows
        // where the request ran, while deliveredOn shows where the subscriber was called.
        Observable.fromCallable(Thread::currentThread).compose(new ResponseTransformer<>()).subscribe(answer);
        Observable.error(failure).compose(new ResponseTransformer<>()).subscribe(error);
        // Polls for up to about 2 s and idles the main looper each round, so deliveries posted to
        // the main thread actually run under Robolectric.
        for (int i = 0; i < 200 && (answer.received == null || error.received == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Thread main = Looper.getMainLooper().getThread();
        assertNotEquals(main, answer.received); // the thread the request ran on
        assertEquals(main, answer.deliveredOn);
        // The error must arrive as the same HttpException instance, neither wrapped nor replaced.
        assertSame(failure, error.received);
        assertEquals(main, error.deliveredOn);
    }

    /**
     * Records the last value or error and the thread it arrived on; onCompleted is ignored.
     */
    private static class Recorder extends Subscriber<Object> {
        Object received;
        Thread deliveredOn;

        @Override public void onCompleted() { }
        @Override public void onError(Throwable e) { received = e; deliveredOn = Thread.currentThread(); }
        @Override public void onNext(Object o) { received = o; deliveredOn = Thread.currentThread(); }
    }

    @Test
    public void orderAndPaymentTexts() {
        assertEquals("已取车", OrderStatusHelper.getTextByOrderStatus("1"));
        assertEquals("已作废", OrderStatusHelper.getTextByOrderStatus("6"));
        assertEquals("已支付", OrderStatusHelper.getTextByPayment("2"));
        assertEquals("未支付", OrderStatusHelper.getTextByPayment("0"));
        assertEquals("", OrderStatusHelper.getTextByOrderStatus(null));
        assertEquals("", OrderStatusHelper.getTextByPayment(null));
        // An unknown payment code gives the empty text, just as null does.
        assertEquals("", OrderStatusHelper.getTextByPayment("9"));
    }
}
