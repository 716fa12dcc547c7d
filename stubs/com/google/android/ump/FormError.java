// Stand-in for the User Messaging Platform, which no package registry serves: the error a consent
// form load fails with. The app reads nothing from it.
package com.google.android.ump;

public class FormError {
}
