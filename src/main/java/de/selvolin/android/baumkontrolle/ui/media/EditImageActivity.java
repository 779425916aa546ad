/*
 * Lets the user sketch on a stored picture attachment. onCreate reads its bytes through MediaDao,
 * decodes them into a mutable bitmap and hands that same bitmap to a SketchView, which draws
 * strokes straight into it through its own Canvas. The save button writes the edited bitmap back
 * to the D_Attachment row with the values CameraActivity.pictureValues builds, sets RESULT_OK and
 * closes.
 */
package de.selvolin.android.baumkontrolle.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.media.MediaDao;
import de.selvolin.android.baumkontrolle.ui.general.BackPressAnimationActivity;
import de.selvolin.android.baumkontrolle.ui.helper.CameraActivity;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

/**
 * Draws the finger's strokes on the picture attachment EXTRA_IMAGE_ID (mode SKIZZE) and saves its
 * Data and Thumbnail.
 */
public class EditImageActivity extends BackPressAnimationActivity {

    private String mImageId;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_image);
        mImageId = getIntent().getStringExtra("EXTRA_IMAGE_ID");
        byte[] data = MediaDao.readData(this, mImageId);
        // A Canvas needs a mutable bitmap, hence the ARGB_8888 copy; the view and the save handler
        // share this one instance, so saving sees every stroke.
        mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length).copy(Bitmap.Config.ARGB_8888, true);
        ((ViewGroup) findViewById(R.id.edit_image_container)).addView(new SketchView(this, mBitmap));
        findViewById(R.id.edit_image_save).setOnClickListener(v -> {
            getContentResolver().update(LocalFeatureProvider.tableUri("D_Attachment"), CameraActivity.pictureValues(mBitmap),
                    "Guid = ?", new String[]{mImageId});
            setResult(RESULT_OK);
            finish();
        });
    }

    /** Shows the bitmap scaled to fit and draws each finger stroke into it. */
    private static class SketchView extends View {

        private final Bitmap mBitmap;
        private final Canvas mCanvas;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Last touch point in bitmap coordinates, the start of the next line segment.
         */
        private float mX, mY;

        SketchView(Context context, Bitmap bitmap) {
            super(context);
            mBitmap = bitmap;
            mCanvas = new Canvas(bitmap);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        private float scale() {
            // Fit-inside factor, the smaller of the two ratios: a 1000x500 bitmap in a 500x500
            // view gives min(0.5, 1.0) = 0.5, so the whole picture stays visible.
            return Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The same factor on both axes keeps the aspect ratio; the bitmap is drawn from the
            // top left corner without centering.
            canvas.scale(scale(), scale());
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float s = scale();
            // Dividing by the scale maps view pixels back to bitmap pixels, so a stroke lands
            // under the finger; at scale 0.5 a touch at 100 becomes 200.
            float x = event.getX() / s, y = event.getY() / s;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // about 3 screen pixels wide, whatever the picture's size
                mPaint.setStrokeWidth(3 / s);
            } else {
                // Move and up events each add a segment from the previous point; ACTION_DOWN only
                // sets the start point and width, so a single tap draws nothing.
                mCanvas.drawLine(mX, mY, x, y, mPaint);
            }
            mX = x;
            mY = y;
            invalidate();
            return true;
        }
    }
}
