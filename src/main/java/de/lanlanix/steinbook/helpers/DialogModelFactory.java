/*
 * Builds the preset DialogModels for creating a folder, saving a scan and deleting items, filling
 * titles, messages and button texts from string resources. None of them sets click listeners, so
 * callers attach those with setPositiveListener() and setNegativeListener() before handing the
 * model to DialogFactory.
 */
package de.lanlanix.steinbook.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import de.lanlanix.steinbook.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DialogModelFactory {
    public static DialogModel createNewFolderDialogModel(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated without a parent so the view can be given to the dialog later; the input field
        // is the etField EditText of this layout.
        View view = inflater.inflate(R.layout.edit_text_single_row, null);

        DialogModel dialogModel = new DialogModel(ctx);
        dialogModel.setTitle(ctx.getResources().getString(R.string.enter_a_folder_header));
        dialogModel.setMessage(ctx.getResources().getString(R.string.enter_a_folder_message));
        dialogModel.setView(view);
        dialogModel.setPositiveButtonText(ctx.getResources().getString(R.string.create));
        dialogModel.setNegativeButtonText(ctx.getResources().getString(R.string.cancel));

        return dialogModel;
    }

    public static DialogModel createSaveDialogModel(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.edit_text_single_row, null);

        // Locale.ENGLISH keeps the digits Latin whatever the device language, so the hint reads
        // "Scan-" followed by the date and time in the pattern yyyyMMdd-HHmmss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
        String timeStamp = sdf.format(new Date());
        EditText editText = view.findViewById(R.id.etField);
        // Only a hint: getText() does not return it, so a field the user leaves untouched yields
        // no text.
        editText.setHint("Scan-" + timeStamp);

        DialogModel dialogModel = new DialogModel(ctx);
        dialogModel.setTitle(ctx.getResources().getString(R.string.enter_a_filename_header));
        dialogModel.setMessage(ctx.getResources().getString(R.string.enter_a_filename_message));
        dialogModel.setView(view);
        dialogModel.setPositiveButtonText(ctx.getResources().getString(R.string.save));
        dialogModel.setNegativeButtonText(ctx.getResources().getString(R.string.cancel));

        return dialogModel;
    }

    /**
     * No custom view, so this dialog shows only the confirmation message and its two buttons.
     */
    public static DialogModel createDeleteItemsDialogModel(Context ctx) {
        DialogModel dialogModel = new DialogModel(ctx);
        dialogModel.setTitle(ctx.getResources().getString(R.string.delete_contents_title));
        dialogModel.setMessage(ctx.getResources().getString(R.string.confirm_delete_contents));
        dialogModel.setPositiveButtonText(ctx.getResources().getString(R.string.action_delete));
        dialogModel.setNegativeButtonText(ctx.getResources().getString(R.string.cancel));
        return dialogModel;
    }
}
