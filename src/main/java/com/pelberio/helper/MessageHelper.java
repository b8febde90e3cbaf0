/*
 * Shows an exception message to the user as a long toast.
 */
package com.pelberio.helper;

import android.content.Context;
import android.widget.Toast;

public class MessageHelper {
    /**
     * Permet d'afficher un message d'exception
     */
    public static void displayExceptionMessage(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }
}
