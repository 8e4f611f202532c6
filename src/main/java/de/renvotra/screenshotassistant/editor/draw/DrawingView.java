/*
 * Draws freehand pen strokes over an image shown with FIT_CENTER and keeps each stroke as one
 * undoable entry. A gesture runs through onTouchEvent: down inverts the current image matrix into
 * inverseMatrix, starts a Stroke at the mapped point and appends it to undoStack; move adds
 * smoothed quadratic segments through addSmoothPoint; up or cancel closes the path. Points are
 * stored in image coordinates plus offsetX/offsetY, and onDraw applies the image matrix and then
 * subtracts the same offsets, so strokes follow the image's scale and position.
 */
package de.renvotra.screenshotassistant.editor.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import unnamed.AppPrefs;
import unnamed.ColorUtils;
import unnamed.DrawStack;
import unnamed.HistoryListener;
import unnamed.ListUtils;
import unnamed.PenStyle;
import unnamed.Stroke;
import unnamed.StrokeStack;

public final class DrawingView
        extends AppCompatImageView {

    /**
     * Applies only to strokes started later, because each stroke gets its own Paint at touch-down.
     */
    public PenStyle pen = PenStyle.DEFAULT;

    /**
     * Holds the strokes that are shown, oldest first; onDraw draws exactly this stack, and
     * ACTION_DOWN appends to its end.
     */
    public StrokeStack undoStack = new StrokeStack();
    /**
     * Emptied whenever a new stroke begins, so redo can never follow fresh drawing.
     */
    public StrokeStack redoStack = new StrokeStack();

    @Nullable
    public HistoryListener onHistoryChanged;

    /**
     * Holds the stroke of the current gesture and is null between gestures, which makes
     * addSmoothPoint a no-op and makes up or cancel skip closing the path.
     */
    public Stroke activeStroke;
    /**
     * The last smoothed point in stroke coordinates, used as the control point of the next curve
     * segment.
     */
    public float lastX;
    public float lastY;
    /**
     * Stays false until a move point is added and decides whether the gesture ends with a curve or
     * a straight line.
     */
    public boolean smoothed;

    /**
     * Refreshed only on ACTION_DOWN, so every point of one stroke uses the same mapping even if
     * the image matrix changes mid-gesture.
     */
    public final Matrix inverseMatrix = new Matrix();
    /**
     * Reused output buffer of mapTouchPoint that saves an allocation per touch point; its values
     * hold only until the next call.
     */
    public final float[] mappedPoint = new float[2];

    /**
     * Added when touches are mapped and subtracted again in onDraw, so the two cancel out on
     * screen.
     */
    public float offsetX;
    public float offsetY;

    /**
     * Creates a drawing view with the given optional attributes that shows its image with
     * {@link ScaleType#FIT_CENTER}.
     */
    public DrawingView(final Context context, final @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        // With FIT_CENTER the image matrix scales both axes equally, so mapRadius in ACTION_DOWN
        // yields one exact stroke width.
        setScaleType(ScaleType.FIT_CENTER);
    }

    public DrawingView(final Context context) {
        this(context, null);
    }

    /**
     * Adds a smoothed point to the path of the active stroke. The new point lies 60% of the way
     * from the last point to the touch position and is joined by a quadratic curve that ends
     * in the midpoint between both.
     */
    public final void addSmoothPoint(final float eventX, final float eventY) {
        final Stroke stroke = activeStroke;
        if (stroke == null) {
            return;
        }
        final Path path = stroke.path;

        mapTouchPoint(eventX, eventY);
        final float pointX = mappedPoint[0];
        final float pointY = mappedPoint[1];

        // Example: last point (0,0) and touch at (10,0) give a first point of (6,0), and the curve
        // uses (0,0) as control and ends at (3,0), so the line trails the finger and jitter is
        // damped.
        final float firstX = lastX + (pointX - lastX) * 0.6f;
        final float firstY = lastY + (pointY - lastY) * 0.6f;
        path.quadTo(lastX, lastY, (lastX + firstX) / 2f, (lastY + firstY) / 2f);

        // The damped point, not the raw touch, becomes the next control point.
        lastX = firstX;
        lastY = firstY;
        smoothed = true;
    }

    /**
     * Maps touch coordinates from the view into the image space, shifted by the offset.
     * The result is stored in {@link #mappedPoint}.
     */
    public final void mapTouchPoint(final float eventX, final float eventY) {
        // Padding comes off first because the image matrix is relative to the content area; onDraw
        // translates by the same padding.
        mappedPoint[0] = eventX - getPaddingLeft();
        mappedPoint[1] = eventY - getPaddingTop();
        inverseMatrix.mapPoints(mappedPoint);
        // The offset is added after inverse mapping, so it is in image units.
        mappedPoint[0] += offsetX;
        mappedPoint[1] += offsetY;
    }

    /**
     * Sends the availability of undo and redo to the history listener.
     */
    public final void notifyHistoryChanged() {
        if (onHistoryChanged != null) {
            // Arguments are (undo possible, redo possible).
            onHistoryChanged.onChanged(!undoStack.isEmpty(), !redoStack.isEmpty());
        }
    }

    /**
     * Copies the current undo and redo stacks into a draw stack.
     */
    public final DrawStack getDrawStack() {
        return new DrawStack(ListUtils.copyOf(undoStack), ListUtils.copyOf(redoStack));
    }

    public final HistoryListener getOnHistoryChanged() {
        return onHistoryChanged;
    }

    /**
     * Sets the callback for undo and redo button state updates.
     * The current state is sent right away.
     */
    public final void setOnHistoryChanged(final @Nullable HistoryListener onHistoryChanged) {
        this.onHistoryChanged = onHistoryChanged;
        notifyHistoryChanged();
    }

    public final PenStyle getPen() {
        return pen;
    }

    public final void setPen(final PenStyle pen) {
        this.pen = pen;
    }

    /**
     * Draws the image, then all strokes from the undo stack in image space, clipped to the
     * image bounds.
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // Saving lets restoreToCount undo the translation, matrix and clip, so the view's later
        // drawing is not affected.
        final int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        // The clip is in image units, so strokes drawn past the picture stay stored but are not
        // visible.
        canvas.clipRect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        canvas.translate(-offsetX, -offsetY);

        // Draw all pen strokes
        AppPrefs.drawStrokes(undoStack, canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Handles the drawing touch flow: down creates a stroke, move adds smoothed points
     * and up or cancel finishes the active stroke. The redo stack is cleared on every new stroke.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // Drawable may be null when there's no image
        final Drawable drawable = getDrawable();
        // Returning false on ACTION_DOWN means no further events of that gesture reach this view.
        if (drawable == null) {
            return false;
        }

        switch (event.getActionMasked()) {
            // Create a new stroke when the finger touches the screen
            case MotionEvent.ACTION_DOWN -> {
                final float x = event.getX();
                final float y = event.getY();

                final Matrix imageMatrix = getImageMatrix();
                imageMatrix.invert(inverseMatrix);
                mapTouchPoint(x, y);

                final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(pen.shape.cap);
                paint.setColor(ColorUtils.resolveColor(pen.colorKey, pen.shape.colorValue));
                // Pen width is given in view pixels and mapRadius turns it into image units; with
                // the image shown at half size, a width of 10 becomes 20, so the line looks as
                // wide as the pen.
                paint.setStrokeWidth(inverseMatrix.mapRadius(pen.shape.width));

                final Stroke newStroke = new Stroke();
                final Path path = new Path();
                path.moveTo(mappedPoint[0], mappedPoint[1]);
                newStroke.path = path;
                newStroke.paint = paint;

                lastX = mappedPoint[0];
                lastY = mappedPoint[1];
                smoothed = false;
                activeStroke = newStroke;
                // The stroke joins the undo stack at touch-down, so it is drawn while it forms and
                // a single undo removes it whole.
                undoStack.addLast(newStroke);
                redoStack.clear();
                notifyHistoryChanged();
            }

            /*
             * Add smoothed points for every recorded point between the frames,
             * then add a new point with the smoothing applied again
             */
            case MotionEvent.ACTION_MOVE -> {
                // Samples batched between frames are replayed oldest first, so fast strokes keep
                // their shape.
                for (int i = 0, c = event.getHistorySize(); i < c; ++i) {
                    addSmoothPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }

                addSmoothPoint(event.getX(), event.getY());
                invalidate();
                // Returns here because the view has already been invalidated.
                return true;
            }

            /*
             * Finish the stroke - end the path at the last point
             * and drop the active stroke
             */
            case MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                final float x = event.getX();
                final float y = event.getY();

                final Stroke stroke = activeStroke;
                if (stroke != null) {
                    final Path path = stroke.path;

                    mapTouchPoint(x, y);
                    // With no move in between, the path is a straight line from the down point to
                    // the up point; otherwise the last control point bends the final segment onto
                    // the lift-off point.
                    if (smoothed) {
                        path.quadTo(lastX, lastY, mappedPoint[0], mappedPoint[1]);
                    } else {
                        path.lineTo(mappedPoint[0], mappedPoint[1]);
                    }
                    activeStroke = null;
                }
                // Each finished gesture is reported as a click for accessibility.
                super.performClick();
            }
        }
        // Redraws after down and after up or cancel so the new or finished stroke shows.
        invalidate();
        return true;
    }

    /**
     * Performs the click and always reports it as handled.
     */
    @Override
    public final boolean performClick() {
        // Returns true whatever the superclass reports.
        super.performClick();
        return true;
    }
}
