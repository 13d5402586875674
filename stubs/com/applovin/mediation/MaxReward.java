/* Stand-in for AppLovin MAX's MaxReward (not the real library): the project reads nothing from it. */
package com.applovin.mediation;

public interface MaxReward {
}
