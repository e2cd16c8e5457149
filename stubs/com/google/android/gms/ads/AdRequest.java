// Stand-in for the mobile ads SDK, which is not served here: only the members this app calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Sets the request agent string. The stand-in sends no request, so it is not kept.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        /**
         * Builds the request.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
