/* Stand-in for AppLovin MAX's MaxError (not the real library): the project reads nothing from it. */
package com.applovin.mediation;

public interface MaxError {
}
