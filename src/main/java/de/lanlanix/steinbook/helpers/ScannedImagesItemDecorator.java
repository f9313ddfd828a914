/*
 * Adds a fixed gap below each item of a RecyclerView, using the pixel value passed to the
 * constructor as the bottom offset.
 */
package de.lanlanix.steinbook.helpers;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScannedImagesItemDecorator extends RecyclerView.ItemDecoration {

    /**
     * The 50 is always replaced, because the only constructor assigns its argument.
     */
    private int mItemSpace = 50;

    public ScannedImagesItemDecorator(int itemSpace) {
        this.mItemSpace = itemSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect
            , View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.bottom = mItemSpace;
    }

}
