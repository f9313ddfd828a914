/*
 * A bottom sheet that lists the share options from R.array.share_options and hands the tapped row
 * to a listener supplied by the caller. setActionSheetListener() has to be called before the user
 * can tap a row, because the click handler calls that listener directly.
 */
package de.lanlanix.steinbook.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.lanlanix.steinbook.R;

public class ShareBottomSheet extends BottomSheetDialogFragment {

    private static final String TAG = "ShareBottomSheet";
    private AdapterView.OnItemClickListener actionSheetListener;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because onCreateView builds the ListView and its adapter from this context instead
        // of inflating a layout.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView lv = new ListView(mContext);
        lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // Each string of the array becomes one row, shown with the platform's one-line list item
        // layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.share_options));
        lv.setAdapter(adapter);

        // forward clicks to the listener set by the caller, then close the sheet
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The index passed on is the row's position in share_options, so listeners decode
                // the chosen option by array order.
                actionSheetListener.onItemClick(adapterView, view, index, l);
                dismiss();
            }
        });

        return lv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

    }

    public void setActionSheetListener(AdapterView.OnItemClickListener listener) {
        this.actionSheetListener = listener;
    }
}
