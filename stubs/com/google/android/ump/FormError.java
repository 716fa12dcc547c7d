// Stand-in for the User Messaging Platform, which no package registry serves: says why a consent
// form could not be loaded.
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
