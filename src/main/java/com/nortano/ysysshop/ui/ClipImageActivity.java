/*
 * Loads the image at the intent's data uri into ClipView. On OK it writes the framed part as a
 * CLIP_SIZE square JPEG to the cache directory and returns the file's uri. ClipView keeps one
 * Matrix from bitmap to view coordinates. resetMatrix sets it so the bitmap just covers the
 * centered frame, drag and pinch change it, keepFrameCovered pulls it back whenever an image edge
 * would show inside the frame, and clip reuses it to render the frame into the output. The frame
 * is only known after onSizeChanged, so the matrix is set up once both the bitmap and the size are
 * known, in whichever order they arrive.
 */
package com.nortano.ysysshop.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像裁剪：显示传入的图片(data为图片uri)，拖动和双指缩放选好取景框内的部分，
 * 确定后裁成正方形保存到文件，以RESULT_OK返回文件的uri。type为"1"时取景框为圆形(头像)
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

    private static final int CLIP_SIZE = 200;      //裁剪结果的边长(像素)
    private static final int MAX_DECODE_SIZE = 1024; //载入图片的最大边长，避免大图占用过多内存

    private String tag = ClipImageActivity.class.getSimpleName();
    private ClipView clipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        clipView = findViewById(R.id.clipView);
        // Set before the first layout, since onSizeChanged reads circle to shape the mask.
        clipView.setCircle("1".equals(getIntent().getStringExtra("type")));
        findViewById(R.id.btnClipCancel).setOnClickListener(this);
        findViewById(R.id.btnClipOk).setOnClickListener(this);

        // A missing uri or an unreadable stream ends the activity without setting a result.
        Bitmap bitmap = decodeBitmap(getIntent().getData());
        if (bitmap == null) {
            LogUtils.error(tag, "图片读取失败");
            finish();
            return;
        }
        clipView.setBitmap(bitmap);
    }

    /**
     * 按采样率读入图片，长边不超过MAX_DECODE_SIZE
     */
    private Bitmap decodeBitmap(Uri uri) {
        if (uri == null) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            // Powers of two are tried in turn. Example: 3000×2000 gives 3000, 1500 and then 750,
            // so sampleSize is 4 and roughly 750×500 is decoded.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClipCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btnClipOk:
                // 裁剪结果写到缓存目录，返回文件uri
                File file = new File(getCacheDir(), "clip_head.jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // JPEG quality 90; clip always returns a CLIP_SIZE × CLIP_SIZE bitmap.
                    clipView.clip(CLIP_SIZE).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (IOException e) {
                    LogUtils.error(tag, "保存裁剪图片失败" + e.getMessage());
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                Intent data = new Intent();
                // Uri.fromFile gives a file: scheme uri for the cache path.
                data.setData(Uri.fromFile(file));
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * 裁剪控件：中间为正方形(或圆形)取景框，图片可拖动和缩放，但始终铺满取景框
     */
    public static class ClipView extends View {

        private Bitmap bitmap;
        private Matrix matrix = new Matrix();
        private RectF frame = new RectF();          //取景框
        private boolean circle;
        /**
         * Pinch zoom is never allowed below this value.
         */
        private float minScale;                     //刚好铺满取景框时的缩放比例
        /**
         * Last pointer position, used to turn each move into a drag offset.
         */
        private float lastX, lastY;
        private ScaleGestureDetector scaleDetector;
        private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path maskPath = new Path();

        public ClipView(Context context, AttributeSet attrs) {
            super(context, attrs);
            maskPaint.setColor(Color.parseColor("#99000000"));
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            framePaint.setColor(Color.WHITE);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    float scale = getScale();
                    // Example: scale 1.2, minScale 1.0 and factor 0.5 would give 0.6, so factor
                    // becomes 1.0/1.2 ≈ 0.83 and the scale lands exactly on minScale.
                    if (scale * factor < minScale) {
                        factor = minScale / scale;
                    }
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    // Scaling around the focus point can move an image edge inside the frame, so
                    // the image is pushed back.
                    keepFrameCovered();
                    invalidate();
                    return true;
                }
            });
        }

        public void setCircle(boolean circle) {
            this.circle = circle;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // Before the first layout the frame is empty, so resetMatrix returns early and
            // onSizeChanged sets the matrix later.
            resetMatrix();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // 取景框边长为控件短边的80%，居中
            float side = Math.min(w, h) * 0.8f;
            frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            maskPath.reset();
            // EVEN_ODD fill leaves the area inside both the full-view rectangle and the frame
            // shape unfilled, so the mask darkens only outside the frame.
            maskPath.setFillType(Path.FillType.EVEN_ODD);
            maskPath.addRect(0, 0, w, h, Path.Direction.CW);
            if (circle) {
                maskPath.addCircle(frame.centerX(), frame.centerY(), side / 2, Path.Direction.CW);
            } else {
                maskPath.addRect(frame, Path.Direction.CW);
            }
            // A size change discards any drag or zoom done at the old size.
            resetMatrix();
        }

        /**
         * 图片缩放到刚好铺满取景框并居中
         */
        private void resetMatrix() {
            if (bitmap == null || frame.isEmpty()) return;
            // The larger ratio makes both sides at least as large as the frame. Example: frame 864
            // and bitmap 1024×768 give 0.84 and 1.125, so minScale is 1.125 and the image shows at
            // 1152×864.
            minScale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
            matrix.reset();
            matrix.postScale(minScale, minScale);
            // Moves the center of the scaled image onto the center of the frame.
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * minScale / 2,
                    frame.centerY() - bitmap.getHeight() * minScale / 2);
            invalidate();
        }

        private float getScale() {
            float[] values = new float[9];
            matrix.getValues(values);
            // The matrix is only scaled and translated, with the same factor on both axes, so
            // MSCALE_X alone is the current zoom.
            return values[Matrix.MSCALE_X];
        }

        /**
         * 移动后图片不能露出取景框
         */
        private void keepFrameCovered() {
            // Maps the bitmap's bounds through the matrix to get its on-screen rectangle.
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
            float dx = 0, dy = 0;
            // Each edge is checked on its own. Since the scale stays at or above minScale the
            // image is at least as large as the frame, so normally at most one side per axis needs
            // correcting.
            if (rect.left > frame.left) dx = frame.left - rect.left;
            if (rect.right < frame.right) dx = frame.right - rect.right;
            if (rect.top > frame.top) dy = frame.top - rect.top;
            if (rect.bottom < frame.bottom) dy = frame.bottom - rect.bottom;
            matrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without a bitmap, touches are not consumed.
            if (bitmap == null) return false;
            // The detector sees every event first so it can track two-finger gestures.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging pauses while a pinch is running or more than one finger is down.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepFrameCovered();
                        invalidate();
                    }
                    // Updated on every move, even when not dragging, so the next drag step does
                    // not jump by the distance moved during a pinch.
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null) return;
            canvas.drawBitmap(bitmap, matrix, null);
            // The mask is drawn over the image, then the frame outline over the mask.
            canvas.drawPath(maskPath, maskPaint);
            if (circle) {
                canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2, framePaint);
            } else {
                canvas.drawRect(frame, framePaint);
            }
        }

        /**
         * 取出取景框内的图片，缩放为size×size
         */
        public Bitmap clip(int size) {
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Matrix clipMatrix = new Matrix(matrix);
            // Shifting by -frame.left and -frame.top moves the frame's corner to the origin.
            // Scaling by size / frame width then maps the frame onto the size×size result; for
            // example, a frame 864 wide with size 200 gives a factor of about 0.231.
            clipMatrix.postTranslate(-frame.left, -frame.top);
            clipMatrix.postScale(size / frame.width(), size / frame.height());
            // Bitmap filtering smooths the pixels as they are scaled down.
            new Canvas(result).drawBitmap(bitmap, clipMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            return result;
        }
    }
}
