/* Stand-in for Google Mobile Ads' InitializationStatus (not the real library): the project reads
   nothing from it, so it has no members here. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
