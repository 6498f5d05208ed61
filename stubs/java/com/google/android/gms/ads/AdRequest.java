/*
 * An ad request that carries no settings.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's request (an ad service, not rebuilt here): an empty request.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
