/*
 * Draws a horizontal divider under each item the RecyclerView currently has laid out, using the
 * platform's bright horizontal divider drawable. Each divider runs from the left edge of the
 * item's right_container view to the parent's inner right edge.
 */
package app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import pdftoimage.converter.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    public Drawable divider;

    public DividerDecoration(Context context) {
        // Loaded once here and reused; each onDraw call only moves its bounds before drawing.
        divider = context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The right end is the same for every row and leaves out the parent's right padding.
        int dividerRight = parent.getWidth() - parent.getPaddingRight();


        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the item's bottom margin and is as tall as the
            // drawable, e.g. bottom 200, margin 4 and height 1 give 204 to 205.
            int dividerTop = child.getBottom() + lp.bottomMargin;
            int dividerBottom = dividerTop + divider.getIntrinsicHeight();

            // the divider starts where the item's right container begins
            View targetView = child.findViewById(R.id.right_container);
            int dividerLeft = targetView.getLeft();

            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }
    }
}
