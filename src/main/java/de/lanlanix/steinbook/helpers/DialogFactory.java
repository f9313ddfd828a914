/*
 * Turns a DialogModel into an AlertDialog.Builder themed with the AppCompat light alert style, and
 * leaves create() or show() to the caller.
 */
package de.lanlanix.steinbook.helpers;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import de.lanlanix.steinbook.R;

public class DialogFactory {

    public static AlertDialog.Builder createFromModel(DialogModel model) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(model.getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
        );
        dialog
                .setTitle(model.getTitle())
                .setMessage(model.getMessage())
                .setPositiveButton(model.getPositiveButtonText(), model.getPositiveListener())
                .setNegativeButton(model.getNegativeButtonText(), model.getNegativeListener());
        // A custom view is added only when the model has one, such as the text field of the folder
        // and save dialogs.
        if (model.getView() != null) {
            dialog.setView(model.getView());
        }
        return dialog;
    }

}
