// Stand-in for com.facebook.ads.Ad (Facebook Audience Network 5.x): any loadable ad.
package com.facebook.ads;

public interface Ad {
}
