/*
 * Stand-in for CropImageView (com.theartofdev.edmodo.cropper, Android-Image-Cropper), which no
 * registry serves: shows a bitmap fitted in the view with a crop window of a fixed aspect ratio
 * (the largest centred one at first) that the user can drag, and cuts that window out. The app
 * itself only uses the Guidelines enum; CropImageActivity uses the rest.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    /** When the rule-of-thirds lines are drawn inside the crop window. */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF(); // in bitmap pixels
    private final RectF shownCrop = new RectF();
    private Bitmap bitmap;
    private int aspectX;
    private int aspectY;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean touching;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        shadePaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * dp);
        borderPaint.setColor(0xFFFFFFFF);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(dp);
        guidePaint.setColor(0x99FFFFFF);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
        invalidate();
    }

    /** 0 or less for either value means no fixed ratio: the window covers the whole image. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        resetCropRect();
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines == null ? Guidelines.OFF : guidelines;
        invalidate();
    }

    /** The part of the bitmap under the crop window, or null when no bitmap is set. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.min(Math.round(cropRect.left), bitmap.getWidth() - 1));
        int top = Math.max(0, Math.min(Math.round(cropRect.top), bitmap.getHeight() - 1));
        int width = Math.max(1, Math.min(Math.round(cropRect.width()), bitmap.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(cropRect.height()), bitmap.getHeight() - top));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float cropW = w;
        float cropH = h;
        if (aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            if (w / h > ratio) {
                cropW = h * ratio;
            } else {
                cropH = w / ratio;
            }
        }
        cropRect.set((w - cropW) / 2f, (h - cropH) / 2f, (w + cropW) / 2f, (h + cropH) / 2f);
    }

    private float updateImageRect() {
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = updateImageRect();
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        shownCrop.set(imageRect.left + cropRect.left * scale, imageRect.top + cropRect.top * scale,
                imageRect.left + cropRect.right * scale, imageRect.top + cropRect.bottom * scale);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, shownCrop.top, shadePaint);
        canvas.drawRect(imageRect.left, shownCrop.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, shownCrop.top, shownCrop.left, shownCrop.bottom, shadePaint);
        canvas.drawRect(shownCrop.right, shownCrop.top, imageRect.right, shownCrop.bottom, shadePaint);
        canvas.drawRect(shownCrop, borderPaint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (int i = 1; i < 3; i++) {
                float x = shownCrop.left + shownCrop.width() * i / 3f;
                float y = shownCrop.top + shownCrop.height() * i / 3f;
                canvas.drawLine(x, shownCrop.top, x, shownCrop.bottom, guidePaint);
                canvas.drawLine(shownCrop.left, y, shownCrop.right, y, guidePaint);
            }
        }
    }

    /** Dragging anywhere moves the crop window, kept inside the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                float scale = updateImageRect();
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
                dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
                // The window is only ever moved here, never resized, unlike the library's
                // CropImageView, where dragging a corner or an edge of the crop window resizes it.
                cropRect.offset(dx, dy);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }
}
