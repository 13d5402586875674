/* Stand-in for AppLovin MAX's MaxAd (not the real library): the project reads nothing from it. */
package com.applovin.mediation;

public interface MaxAd {
}
