package com.alvenor.sofa.util.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.SofaConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A room's layout: a grid of {@link #COLUMNS} square cells a row, as many rows as the height
 * holds (six when the height is left to the view). An item is a sofa's image over as many cells
 * in a line as it has seats. Its cell is x = row, y = column, the cell number
 * BleManager.getLoactionPoint makes; x, y is always the item's top left cell. Its direction is a
 * number of quarter turns clockwise, 0 to 3 (-1, unset, is 0; larger numbers are read modulo 4):
 * 0 and 2 lie along a row, 1 and 3 down a column.
 * <p>
 * Touch (while enabled): a tap on an item calls onItemClick, a tap on its delete mark (the red
 * circle at its top right corner) onPicClick. While moving is enabled too, an item is dragged to
 * another place (it lands on the nearest cells if they are free, else goes back) and a long press
 * turns it a quarter turn clockwise (or the next turn that fits).
 */
public class CanvasView extends View {
    public static final int COLUMNS = SofaConfig.region_count;
    private static final int DEFAULT_ROWS = 6;
    private static final int DEFAULT_CELL_DP = 48;

    public interface OnItemClickLinstner {
        /**
         * @param which for a two-seat item the seat tapped: 1 for the seat at the left end of its
         *              image (as drawn at direction 0), 0 for the other; 0 for other items
         */
        void onItemClick(Item item, int which);

        void onPicClick(List<Item> items, Item item);

        /**
         * No free place was found for this sofa; it was not added.
         */
        void addItemFail(Sofa sofa);
    }

    public interface FinishInflateCallBack {
        void finishInflate();
    }

    /**
     * The items, in the order they were added; removing one here removes it from the view.
     */
    public List<Item> items = new ArrayList<>();

    private boolean touchEnable = true;
    private boolean moveEnable = true;
    private boolean mShowDeletePic = true;
    private FinishInflateCallBack finishInflateCallBack;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private final RectF drawRect = new RectF();
    private final int touchSlop;

    private Item touchItem;
    private boolean touchDelete;
    private boolean dragging;
    private boolean turned;
    private float downX, downY, dragDx, dragDy;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (touchItem != null && !dragging) {
                turned = true;
                turn(touchItem);
            }
        }
    };

    public class Item {
        private int resId;
        private final Sofa data;
        private final int weight;
        private final boolean showDelete;
        private final OnItemClickLinstner linstner;
        private int x, y, direction;
        private final RectF rectF = new RectF();
        private final RectF deleteRectF = new RectF();

        private Item(int resId, Sofa data, int weight, int direction, boolean showDelete,
                     OnItemClickLinstner linstner) {
            this.resId = resId;
            this.data = data;
            this.weight = Math.max(1, weight);
            this.direction = turns(direction);
            this.showDelete = showDelete;
            this.linstner = linstner;
        }

        public Object getData() {
            return data;
        }

        public void setResId(int resId) {
            this.resId = resId;
            postInvalidate();
        }

        /**
         * Empties the item's touch areas, so a removed item can no longer be hit.
         */
        public void resetRectFs() {
            rectF.setEmpty();
            deleteRectF.setEmpty();
        }

        /** Row of the top left cell. */
        public int getX() {
            return x;
        }

        /** Column of the top left cell. */
        public int getY() {
            return y;
        }

        public int getDirection() {
            return direction;
        }

        public int getWeight() {
            return weight;
        }
    }

    public CanvasView(Context context) {
        this(context, null);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0x33888888);
    }

    public void addItem(int resId, Sofa sofa, int weight, int x, int y, int direction,
                        boolean showDelete, OnItemClickLinstner l) {
        Item item = new Item(resId, sofa, weight, direction, showDelete, l);
        if (fits(item, x, y, item.direction)) {
            item.x = x;
            item.y = y;
            add(item);
        } else {
            place(item, false);
        }
    }

    /**
     * Adds the item in the first free place (from the top left), lying along a row.
     */
    public void addItem(int resId, Sofa sofa, int weight, OnItemClickLinstner l) {
        place(new Item(resId, sofa, weight, 0, true, l), false);
    }

    /**
     * Adds the item in the last free place (from the bottom right), away from the items placed
     * before.
     */
    public void addItemReverse(int resId, Sofa sofa, int weight, int direction, boolean showDelete,
                               OnItemClickLinstner l) {
        place(new Item(resId, sofa, weight, direction, showDelete, l), true);
    }

    public void reset() {
        items.clear();
        invalidate();
    }

    /**
     * Called once the view has its size (at once if it has it already); items are placed only
     * then.
     */
    public void setFinishInflateCallBack(FinishInflateCallBack callBack) {
        if (getWidth() > 0 && getHeight() > 0) {
            finishInflateCallBack = null;
            if (callBack != null) {
                callBack.finishInflate();
            }
        } else {
            finishInflateCallBack = callBack;
        }
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
        if (!touchEnable) {
            endTouch();
        }
    }

    /**
     * Off: taps still work, items cannot be dragged or turned.
     */
    public void setMoveEnable(boolean moveEnable) {
        this.moveEnable = moveEnable;
        if (!moveEnable) {
            endTouch();
        }
    }

    public void setmShowDeletePic(boolean showDeletePic) {
        this.mShowDeletePic = showDeletePic;
        invalidate();
    }

    // ---- placing ----

    /**
     * The direction as 0 to 3: unset (negative) is 0, others modulo 4.
     */
    private static int turns(int direction) {
        return direction < 0 ? 0 : direction % 4;
    }

    private static int rowSpan(int weight, int direction) {
        return (direction & 1) == 1 ? weight : 1;
    }

    private static int colSpan(int weight, int direction) {
        return (direction & 1) == 1 ? 1 : weight;
    }

    private float cell() {
        return getWidth() / (float) COLUMNS;
    }

    private int rows() {
        float cell = cell();
        return cell > 0 ? (int) (getHeight() / cell + 0.001f) : 0;
    }

    /**
     * Whether the item fits with its top left cell at x, y and this direction, inside the grid
     * and over no other item.
     */
    private boolean fits(Item item, int x, int y, int direction) {
        int rs = rowSpan(item.weight, direction);
        int cs = colSpan(item.weight, direction);
        if (x < 0 || y < 0 || x + rs > rows() || y + cs > COLUMNS) {
            return false;
        }
        for (Item other : items) {
            if (other == item) {
                continue;
            }
            int ors = rowSpan(other.weight, other.direction);
            int ocs = colSpan(other.weight, other.direction);
            if (x < other.x + ors && other.x < x + rs && y < other.y + ocs && other.y < y + cs) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts the item in the first free place in reading order (or the last one), in its direction
     * or else turned a quarter; calls addItemFail when there is none.
     */
    private void place(Item item, boolean fromEnd) {
        int total = rows() * COLUMNS;
        for (int turn = 0; turn < 2; turn++) {
            int direction = turns(item.direction + turn);
            for (int i = 0; i < total; i++) {
                int p = fromEnd ? total - 1 - i : i;
                if (fits(item, p / COLUMNS, p % COLUMNS, direction)) {
                    item.x = p / COLUMNS;
                    item.y = p % COLUMNS;
                    item.direction = direction;
                    add(item);
                    return;
                }
            }
        }
        if (item.linstner != null) {
            item.linstner.addItemFail(item.data);
        }
    }

    private void add(Item item) {
        items.add(item);
        invalidate();
    }

    /**
     * Turns the item a quarter clockwise about its top left cell, or a half or three quarters when
     * a quarter does not fit (a half always does).
     */
    private void turn(Item item) {
        for (int i = 1; i < 4; i++) {
            int direction = turns(item.direction + i);
            if (fits(item, item.x, item.y, direction)) {
                item.direction = direction;
                break;
            }
        }
        invalidate();
    }

    /**
     * Computes the item's areas on screen from its cells.
     */
    private void layoutItem(Item item) {
        float cell = cell();
        item.rectF.set(item.y * cell, item.x * cell,
                (item.y + colSpan(item.weight, item.direction)) * cell,
                (item.x + rowSpan(item.weight, item.direction)) * cell);
        float r = cell * 0.2f;
        item.deleteRectF.set(item.rectF.right - r * 2, item.rectF.top,
                item.rectF.right, item.rectF.top + r * 2);
    }

    private boolean deleteShown(Item item) {
        return mShowDeletePic && item.showDelete;
    }

    // ---- drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize(Math.round(COLUMNS * DEFAULT_CELL_DP * density), widthMeasureSpec);
        int height = resolveSize(width * DEFAULT_ROWS / COLUMNS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && finishInflateCallBack != null) {
            FinishInflateCallBack callBack = finishInflateCallBack;
            finishInflateCallBack = null;
            callBack.finishInflate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cell();
        if (cell <= 0) {
            return;
        }
        int rows = rows();
        for (int i = 1; i < COLUMNS; i++) {
            canvas.drawLine(i * cell, 0, i * cell, rows * cell, linePaint);
        }
        for (int j = 1; j < rows; j++) {
            canvas.drawLine(0, j * cell, getWidth(), j * cell, linePaint);
        }
        for (Item item : items) {
            layoutItem(item);
            drawRect.set(item.rectF);
            if (item == touchItem && dragging) {
                drawRect.offset(dragDx, dragDy);
            }
            float length = item.weight * cell;
            canvas.save();
            canvas.translate(drawRect.centerX(), drawRect.centerY());
            canvas.rotate(90 * item.direction);
            Bitmap bitmap = bitmap(item.resId);
            float left = -length / 2, top = -cell / 2;
            if (bitmap != null) {
                drawRect.set(left, top, -left, -top);
                canvas.drawBitmap(bitmap, null, drawRect, bitmapPaint);
            } else {
                canvas.drawRect(left + 2, top + 2, -left - 2, -top - 2, linePaint);
            }
            canvas.restore();
            if (deleteShown(item)) {
                drawDeleteMark(canvas, item);
            }
        }
    }

    private void drawDeleteMark(Canvas canvas, Item item) {
        float dx = item == touchItem && dragging ? dragDx : 0;
        float dy = item == touchItem && dragging ? dragDy : 0;
        float cx = item.deleteRectF.centerX() + dx, cy = item.deleteRectF.centerY() + dy;
        float r = item.deleteRectF.width() / 2 * 0.8f;
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, r, markPaint);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(r / 4);
        float a = r * 0.45f;
        canvas.drawLine(cx - a, cy - a, cx + a, cy + a, markPaint);
        canvas.drawLine(cx - a, cy + a, cx + a, cy - a, markPaint);
    }

    private Bitmap bitmap(int resId) {
        if (resId == 0) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(resId);
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeResource(getResources(), resId);
            } catch (RuntimeException e) {
                bitmap = null;
            }
            if (bitmap != null) {
                bitmaps.put(resId, bitmap);
            }
        }
        return bitmap;
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return false;
        }
        float ex = event.getX(), ey = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                endTouch();
                hit(ex, ey);
                if (touchItem == null) {
                    return false;
                }
                downX = ex;
                downY = ey;
                if (moveEnable && !touchDelete) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // A scrolling parent must not take the drag.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchItem == null) {
                    return false;
                }
                if (!dragging && moveEnable && !touchDelete && !turned
                        && Math.hypot(ex - downX, ey - downY) > touchSlop) {
                    dragging = true;
                    removeCallbacks(longPress);
                }
                if (dragging) {
                    dragDx = ex - downX;
                    dragDy = ey - downY;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchItem == null) {
                    return false;
                }
                Item item = touchItem;
                boolean wasDragging = dragging, wasTurned = turned, onDelete = touchDelete;
                float dx = dragDx, dy = dragDy;
                endTouch();
                if (wasDragging) {
                    drop(item, dx, dy);
                } else if (!wasTurned && item.linstner != null) {
                    layoutItem(item);
                    if (onDelete) {
                        if (item.deleteRectF.contains(ex, ey)) {
                            item.linstner.onPicClick(items, item);
                        }
                    } else if (item.rectF.contains(ex, ey)) {
                        item.linstner.onItemClick(item, which(item, ex, ey));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return true;
            default:
                return touchItem != null;
        }
    }

    /**
     * Finds the topmost item (or delete mark) under the point.
     */
    private void hit(float ex, float ey) {
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            layoutItem(item);
            if (deleteShown(item) && item.deleteRectF.contains(ex, ey)) {
                touchItem = item;
                touchDelete = true;
                return;
            }
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            if (item.rectF.contains(ex, ey)) {
                touchItem = item;
                touchDelete = false;
                return;
            }
        }
    }

    /**
     * The seat under the point, counted along the item's image: see OnItemClickLinstner.
     */
    private int which(Item item, float ex, float ey) {
        if (item.weight != 2) {
            return 0;
        }
        float cell = cell();
        boolean down = (item.direction & 1) == 1;
        int along = (int) ((down ? ey - item.rectF.top : ex - item.rectF.left) / cell);
        along = Math.max(0, Math.min(1, along));
        // Directions 0 and 1 keep the image's left end first (left, top); 2 and 3 put it last.
        int fromImageLeft = item.direction < 2 ? along : 1 - along;
        return 1 - fromImageLeft;
    }

    /**
     * Moves a dragged item to the cells nearest to where it was let go, if they are free.
     */
    private void drop(Item item, float dx, float dy) {
        float cell = cell();
        layoutItem(item);
        int x = Math.round((item.rectF.top + dy) / cell);
        int y = Math.round((item.rectF.left + dx) / cell);
        if (fits(item, x, y, item.direction)) {
            item.x = x;
            item.y = y;
        }
        invalidate();
    }

    private void endTouch() {
        removeCallbacks(longPress);
        if (dragging) {
            invalidate();
        }
        touchItem = null;
        touchDelete = false;
        dragging = false;
        turned = false;
        dragDx = 0;
        dragDy = 0;
    }
}
