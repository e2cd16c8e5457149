// Stand-in for the mobile ads SDK, which is not served here: only the members this app calls.
package com.google.android.gms.ads;

public class AdRequest {

    private final String requestAgent;

    private AdRequest(String requestAgent) {
        this.requestAgent = requestAgent;
    }

    public static class Builder {
        private String requestAgent;

        /**
         * Sets the request agent string.
         */
        public Builder c(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        /**
         * Builds the request.
         */
        public AdRequest a() {
            return new AdRequest(requestAgent);
        }
    }
}
