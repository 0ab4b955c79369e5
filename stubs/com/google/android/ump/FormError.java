// Stand-in for Google's User Messaging Platform (UMP) FormError, which no registry here serves.
package com.google.android.ump;

public class FormError {
    public FormError(String message) {
    }
}
