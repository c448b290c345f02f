// Stand-in for androidx.ads:ads-identifier's AdvertisingIdClient (not served on Maven Central).
// No advertising id provider exists here, so the id comes back empty.
package androidx.ads.identifier;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class AdvertisingIdClient {

    /**
     * Always false in this stub; the library reports whether an advertising id provider is
     * installed on the device.
     */
    public static boolean isAdvertisingIdProviderAvailable(Context context) {
        return false;
    }

    public static ListenableFuture<AdvertisingIdInfo> getAdvertisingIdInfo(Context context) {
        final AdvertisingIdInfo info = new AdvertisingIdInfo("");
        return new ListenableFuture<AdvertisingIdInfo>() {
            public void addListener(Runnable listener, Executor executor) { executor.execute(listener); }
            public boolean cancel(boolean mayInterruptIfRunning) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }
            public AdvertisingIdInfo get() { return info; }
            public AdvertisingIdInfo get(long timeout, TimeUnit unit) { return info; }
        };
    }
}
