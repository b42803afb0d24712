/*
 * Implements the PDFView library's scroll handle: a translucent page-number label pinned to one
 * edge of the PDF view. setupLayout attaches it and stores the PDFView, so it must run before
 * setScroll, onTouchEvent dragging or destroyLayout can reach the view. When the document scrolls,
 * setScroll shows the handle and moves it along the scroll axis. When the user drags it,
 * onTouchEvent moves it and hands the matching fraction back through setPositionOffset. Releasing
 * schedules hideTask on hideHandler one second later, and new touches or scrolls cancel that
 * pending hide.
 */
package app.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.Util;

import pdftoimage.converter.R;

public class PdfScrollHandle extends RelativeLayout implements ScrollHandle {

    /**
     * Created with no Looper argument, so it posts to the thread that built the view.
     */
    public Handler hideHandler = new Handler();
    public Context context;
    public PDFView pdfView;
    /**
     * Rewritten at the end of every setPosition and read back by the next call and by the drag
     * code.
     */
    public float scrollOffset = 0;
    /**
     * Gap between the finger and the handle's top or left edge at touch-down, so dragging keeps
     * the grab point under the finger.
     */
    public float touchOffset;
    public TextView pageText;
    /**
     * Starts false; when true, setupLayout puts the handle on the left or top edge instead of the
     * right or bottom.
     */
    public boolean reversed;
    public Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.INVISIBLE);
        }
    };

    /**
     * The label is created here but only added to the layout in setupLayout; the handle starts
     * hidden, with white 14 dp text.
     */
    public PdfScrollHandle(Context context) {
        super(context);
        this.context = context;
        reversed = false;
        pageText = new TextView(context);
        setVisibility(INVISIBLE);
        setTextColor(Color.WHITE);
        setTextSize(14);
    }

    /**
     * NaN or infinite positions are ignored entirely. The position is clamped, applied as Y or X
     * depending on swipe direction, and then turned into a new scrollOffset.
     */
    private void setPosition(float pos) {
        if (!Float.isInfinite(pos) && !Float.isNaN(pos)) {
            float pdfViewSize = pdfView.isSwipeVertical() ?
                    pdfView.getHeight() : pdfView.getWidth();
            // Keeps the handle between 0 and the view size minus Util.getDP(context, 40), so it never
            // leaves the view.
            float minPos = pos - scrollOffset;
            if (minPos < 0) {
                minPos = 0;
            } else if (minPos > pdfViewSize - Util.getDP(context, 40)) {
                minPos = pdfViewSize - Util.getDP(context, 40);
            }

            if (pdfView.isSwipeVertical()) {
                setY(minPos);
            } else {
                setX(minPos);
            }

            float pdfScrollPos;
            float handleSize;
            float scrollViewSize;
            float pdfCurrentPagePos;
            if (pdfView.isSwipeVertical()) {
                pdfScrollPos = this.getY();
                handleSize = this.getHeight();
                scrollViewSize = pdfView.getHeight();
            } else {
                pdfScrollPos = this.getX();
                handleSize = this.getWidth();
                scrollViewSize = pdfView.getWidth();
            }

            // Example: view height 1000, handle height 80, old offset 0 and handle at y 450 give
            // 450 / 1000 * 80 = 36.
            pdfCurrentPagePos = pdfScrollPos + scrollOffset;
            pdfCurrentPagePos /= scrollViewSize;
            pdfCurrentPagePos *= handleSize;
            scrollOffset = pdfCurrentPagePos;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no view, no pages, or pdfView.documentFitsView() true, the touch goes to default handling.
        if (pdfView == null || pdfView.getPageCount() <= 0 || pdfView.documentFitsView()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Stops any running fling and cancels a pending hide, so neither interferes with
                // the drag.
                pdfView.stopFling();
                hideHandler.removeCallbacks(hideTask);
                touchOffset = pdfView.isSwipeVertical() ?
                        event.getRawY() - this.getY() : event.getRawX() - this.getX();
                // flow continues

            case MotionEvent.ACTION_MOVE:
                // The new position is the raw screen coordinate minus the grab gap plus the
                // current offset. scrollOffset divided by the handle size is sent as a fraction,
                // e.g. 36 / 80 = 0.45, matching 450 of 1000.
                if (pdfView.isSwipeVertical()) {
                    this.setPosition(event.getRawY() - touchOffset +
                            scrollOffset);
                    pdfView.setPositionOffset(scrollOffset / getHeight(),
                            false);
                } else {
                    this.setPosition(event.getRawX() - touchOffset +
                            scrollOffset);
                    pdfView.setPositionOffset(scrollOffset / getWidth(), false);
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling consumes the event and hides the handle after the delay.
                this.hideDelayed();
                return true;
        }

        // Any other action goes to default handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void setScroll(float position) {
        if (!isVisible()) {
            setVisibility(View.VISIBLE);
        } else {
            hideHandler.removeCallbacks(hideTask);
        }
        float viewSize;
        viewSize = this.pdfView.isSwipeVertical() ?
                this.pdfView.getHeight() : pdfView.getWidth();

        this.setPosition(viewSize * position);
    }

    @Override
    public void setupLayout(PDFView pdfView) {
        int align;
        int verticalPadding;

        // The edge follows the swipe direction: vertical swiping uses the right or left edge,
        // horizontal swiping the bottom or top.
        if (pdfView.isSwipeVertical()) {
            if (reversed) {
                align = RelativeLayout.ALIGN_PARENT_LEFT;
            } else {
                align = RelativeLayout.ALIGN_PARENT_RIGHT;
            }
        } else if (reversed) {
            align = RelativeLayout.ALIGN_PARENT_TOP;
        } else {
            align = RelativeLayout.ALIGN_PARENT_BOTTOM;
        }

        setBackground(ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_right));

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        lp.setMargins(0, 0, 0, 0);

        // Converts dp to pixels and rounds; at density 2.0 this gives 6 px vertically, 20 px on
        // the left and 14 px on the right.
        verticalPadding = (int) (3f * getResources().getDisplayMetrics().density + 0.5f);
        int leftPadding = (int) (10f * getResources().getDisplayMetrics().density + 0.5f);
        int rightPadding = (int) (7f * getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout container = new LinearLayout(this.context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        container.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(pageText, params);
        addView(container, containerParams);
        // The handle and its label both get 0.8 alpha.
        this.setAlpha(0.8f);
        pageText.setAlpha(0.8f);

        lp.addRule(align);
        pdfView.addView(this, lp);

        // The view is stored only after the handle has been added to it.
        this.pdfView = pdfView;
    }

    @Override
    public void destroyLayout() {
        // Relies on pdfView having been set by setupLayout.
        pdfView.removeView(this);
    }

    @Override
    public boolean shown() {
        return isVisible();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void hideDelayed() {
        // Each call posts another hideTask after 1000 ms; touch-down and setScroll remove all
        // pending copies.
        hideHandler.postDelayed(hideTask, 1000);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setPageNum(int pageNum) {
        String text = String.valueOf(pageNum);
        // setText runs only when the current text does not equal the new page string.
        if (!pageText.getText().equals(text)) {
            pageText.setText(text);
        }
    }

    public void setTextColor(int color) {
        pageText.setTextColor(color);
    }


    public void setTextSize(int size) {
        // The size is taken in dp, so it scales with screen density.
        pageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }


}
