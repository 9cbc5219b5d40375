// Stand-in for Google's User Messaging Platform: why a consent step failed.
package com.google.android.ump;

/**
 * Holds a message with no getter or error code, unlike the library's.
 */
public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }
}
