/*
 * Runs an ISAFTManager Stub through its Proxy under Robolectric, so each call is written to a
 * Parcel, dispatched through onTransact and read back. It checks that arguments, return values and
 * nulls survive the trip.
 */
package com.samsung.safiletransfer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.IInterface;
import android.os.ResultReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ISAFTManagerTest {
  @Test
  public void startTransferAndQueryBundleCrossTheBinder() throws Exception {
    final int[] seenType = {0};
    final ResultReceiver[] seenReceiver = {null};
    ISAFTManager.Stub stub = new ISAFTManager.Stub() {
      @Override public boolean startTransfer(int type, ResultReceiver receiver) {
        seenType[0] = type;
        seenReceiver[0] = receiver;
        // Returns true only for type 7, so the two calls below cover both boolean results.
        return type == 7;
      }

      @Override public Bundle queryBundle(String url) {
        if (url == null) return null;
        Bundle b = new Bundle();
        b.putString("url", url);
        return b;
      }

      // Seen as a remote binder, so asInterface wraps it in the Proxy.
      @Override public IInterface queryLocalInterface(String descriptor) {
        return null;
      }
    };
    ISAFTManager proxy = ISAFTManager.Stub.asInterface(stub);
    // Getting the Proxy rather than the Stub itself shows that the calls go through transact.
    assertFalse(proxy instanceof ISAFTManager.Stub);

    assertTrue(proxy.startTransfer(7, new ResultReceiver(null)));
    assertEquals(7, seenType[0]);
    assertTrue(seenReceiver[0] != null);
    // A null receiver must arrive as null, overwriting the receiver kept from the first call.
    assertFalse(proxy.startTransfer(3, null));
    assertNull(seenReceiver[0]);

    assertEquals("content://a/b", proxy.queryBundle("content://a/b").getString("url"));
    // A null string going in and a null Bundle coming back must both cross the binder as null.
    assertNull(proxy.queryBundle(null));
  }
}
