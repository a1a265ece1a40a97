/*
 * An ItemTouchHelper callback that turns a left swipe into a reveal-and-stay gesture.
 * onSelectedChanged and onChildDraw record the row being swiped and its last live offset. A swipe
 * released past the button width makes that row openHolder; onChildDraw then keeps it at least one
 * button width to the left, and clearView leaves it alone. An outside decoration calls onDraw to
 * paint the button, and onDraw also records the button's hit rectangle. A touch listener, attached
 * on the first getMovementFlags call, uses that rectangle to send taps to the action or to close
 * the row.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import garmevo.infogeonlib.R;

/**
 * Swiping a row to the left reveals an "Info" button at its right end; the row stays open until
 * the next touch. A tap on the button runs onRightClicked with the row's adapter position; a touch
 * anywhere else closes the row. Rows are never removed or moved.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    private final SwipeControllerActions actions;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder swipingHolder, openHolder;
    private float lastDx = 0;
    /**
     * A raw pixel value until the RecyclerView is known, when it becomes 80dp in pixels, e.g. 240
     * px at density 3.
     */
    private float buttonWidth = 240;
    private RectF buttonRect;
    private boolean buttonPressed = false;

    public SwipeController(SwipeControllerActions actions) {
        this.actions = actions;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Attaching here, not in the constructor, is how the controller learns its RecyclerView.
        // The identity check stops the listener being added again on every call for the same list.
        if (this.recyclerView != recyclerView) {
            this.recyclerView = recyclerView;
            buttonWidth = 80 * recyclerView.getResources().getDisplayMetrics().density;
            recyclerView.addOnItemTouchListener(touchListener);
        }
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // On release of a swipe the row is never swiped away: it recovers, and stays open if it
        // was pulled past the button.
        return swipingHolder != null ? 0 : super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            swipingHolder = viewHolder;
            lastDx = 0;
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && swipingHolder != null) {
            // lastDx is negative for a left swipe. With a 240 px button, a release at -300 opens
            // the row and a release at -200 lets it spring back.
            if (lastDx <= -buttonWidth) {
                openHolder = swipingHolder;
            }
            swipingHolder = null;
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        // Only offsets drawn while the finger is down are recorded, so lastDx holds the position
        // at release.
        if (viewHolder == swipingHolder && isCurrentlyActive) {
            lastDx = dX;
        }
        if (viewHolder == openHolder) {
            // Math.min keeps the open row at least one button width to the left: an offset of -50
            // is drawn at -240, while a farther drag of -400 is drawn as is.
            dX = Math.min(dX, -buttonWidth);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Skipping the reset keeps the open row's translation; close() later performs the reset
        // through super.clearView.
        if (viewHolder != openHolder) {
            super.clearView(recyclerView, viewHolder);
        }
    }

    private void close() {
        RecyclerView.ViewHolder holder = openHolder;
        // openHolder is cleared before the reset so clearView and onChildDraw treat the row as
        // ordinary again. invalidate redraws, which stops the decoration from painting the button.
        openHolder = null;
        buttonRect = null;
        if (holder != null && recyclerView != null) {
            super.clearView(recyclerView, holder);
            recyclerView.invalidate();
        }
    }

    /** Paints the button of the open (or opening) row; called from an ItemDecoration's onDraw. */
    public void onDraw(Canvas c, Context ctx) {
        RecyclerView.ViewHolder holder = openHolder != null ? openHolder : swipingHolder;
        if (holder == null) {
            buttonRect = null;
            return;
        }
        View itemView = holder.itemView;
        // The button grows with the row's translation and is capped at buttonWidth: at -120 px it
        // is 120 px wide. A row not moved left gives a width of 0 or less, and nothing is drawn.
        float width = Math.min(buttonWidth, -itemView.getTranslationX());
        if (width <= 0) {
            return;
        }
        RectF rect = new RectF(itemView.getRight() - width, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ctx.getResources().getColor(R.color.testColor));
        c.drawRect(rect, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * ctx.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline and
        // centres the text vertically in the rect.
        c.drawText("Info", rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
        // Only a fully open row gets a hit rectangle, so a button still being swiped into view
        // cannot be tapped.
        buttonRect = holder == openHolder ? rect : null;
    }

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // While a row is open, a new touch either lands on the button and is claimed, so the
            // list neither scrolls nor swipes, or it closes the row and passes on.
            if (openHolder != null && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (buttonRect != null && buttonRect.contains(e.getX(), e.getY())) {
                    buttonPressed = true;
                    return true;
                }
                close();
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            int action = e.getActionMasked();
            if (buttonPressed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                buttonPressed = false;
                // The adapter position is read before close() clears openHolder. NO_POSITION, as
                // for a row gone from the adapter, skips the action, and a cancelled gesture only
                // closes the row.
                int position = openHolder != null ? openHolder.getAdapterPosition() : RecyclerView.NO_POSITION;
                close();
                if (action == MotionEvent.ACTION_UP && position != RecyclerView.NO_POSITION) {
                    actions.onRightClicked(position);
                }
            }
        }
    };
}
