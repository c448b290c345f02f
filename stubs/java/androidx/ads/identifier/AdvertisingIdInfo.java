// Stand-in for androidx.ads:ads-identifier's AdvertisingIdInfo (not served on Maven Central).
package androidx.ads.identifier;

public class AdvertisingIdInfo {
    private final String id;

    AdvertisingIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
