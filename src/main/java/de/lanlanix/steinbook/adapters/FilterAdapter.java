/*
 * Recycler adapter for filter previews: each row pairs a bitmap from a SparseArray with a fixed
 * label. Taps are reported by adapter position to a listener set from outside.
 */
package de.lanlanix.steinbook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanlanix.steinbook.R;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private final Context context;
    private final SparseArray<Bitmap> bitmaps;
    private OnItemSelectedListener onItemSelectedListener;

    public FilterAdapter(Context context, SparseArray<Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    @Override
    public FilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.filter_item, null));
    }

    @Override
    public void onBindViewHolder(FilterAdapter.ViewHolder holder, int position) {
        // Labels are indexed by position, so at most three rows have a name here.
        String[] names = {"Original", "Document", "B & W"};
        // SparseArray.get looks up by key, not by index, so the bitmaps must be stored under keys
        // 0, 1 and 2 to match row positions.
        holder.ivFilterPreview.setImageBitmap(bitmaps.get(position));
        holder.tvFilterName.setText(names[position]);
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvFilterName;
        ImageView ivFilterPreview;

        ViewHolder(View itemView) {
            super(itemView);

            tvFilterName = itemView.findViewById( R.id.tvFilterName );
            ivFilterPreview = itemView.findViewById( R.id.ivFilterPreview );
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener must be set before the first tap; it receives the same position used to
            // pick the row's name and bitmap.
            getOnItemSelectedListener().onItemClicked( getAdapterPosition() );
        }
    }

    public interface OnItemSelectedListener {
        void onItemClicked(int index);
    }

    private OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

}
