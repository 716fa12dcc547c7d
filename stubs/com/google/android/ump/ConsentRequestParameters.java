// Stand-in for the User Messaging Platform, which no package registry serves. The stand-in asks no
// one for consent, so the request keeps nothing.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        /**
         * Ignored here; the User Messaging Platform takes this flag into its consent decision.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
