/*
 * Holds everything DialogFactory needs to build an alert: texts, click listeners, an optional
 * custom view and the context. The constructor and the text setters are package-private, so only
 * helpers in this package, such as DialogModelFactory, fill them; listeners, the view and the
 * builder can be set from outside. The nested OnClickListener lets a button handler reach the
 * model again, for instance to read the custom view's input.
 */
package de.lanlanix.steinbook.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogModel {
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private String positiveButtonText;
    private String negativeButtonText;
    private String title;
    private String message;
    private View view;
    private Context context;
    /**
     * Holds a builder that callers store with setDialogBuilder(); nothing in this class creates or
     * reads it on its own.
     */
    private AlertDialog.Builder dialog;


    DialogModel(Context ctx) {
        this.context = ctx;
    }

    public Context getContext() {
        return this.context;
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }

    public View getView() {
        return this.view;
    }

    public void setView(View view) {
        this.view = view;
    }

    DialogInterface.OnClickListener getPositiveListener() {
        return positiveListener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    DialogInterface.OnClickListener getNegativeListener() {
        return negativeListener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    String getPositiveButtonText() {
        return positiveButtonText;
    }

    void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    String getNegativeButtonText() {
        return negativeButtonText;
    }

    void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public void setDialogBuilder(AlertDialog.Builder dialogBuilder) {
        this.dialog = dialogBuilder;
    }

    public AlertDialog.Builder getDialogBuilder() {
        return this.dialog;
    }

    // click listener that hands the model and optional data of type T to onDialogClick()
    public static abstract class OnClickListener<T> implements DialogInterface.OnClickListener {
        DialogModel model;
        T data;

        protected OnClickListener(DialogModel model) {
            this.model = model;
        }

        protected OnClickListener(DialogModel model, T data) {
            this.model = model;
            this.data = data;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            onDialogClick(model, dialogInterface);
        }

        /**
         * Null when the single-argument constructor was used.
         */
        protected T getData() {
            return this.data;
        }

        /**
         * Subclasses act on the click here; model is the one given to the constructor.
         */
        protected abstract void onDialogClick(DialogModel model, DialogInterface dialogInterface);

    }
}
