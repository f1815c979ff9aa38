/*
 * Image view that places its drawable through the image matrix whenever its frame changes. If the
 * frame is wider or taller than the drawable, the image is scaled up uniformly by the larger of
 * the two ratios, so it covers the frame. It is never scaled down. The image is then centered
 * horizontally and aligned to the top or the bottom, as chosen by a styled attribute. ImageView
 * draws with the image matrix only under the MATRIX scale type.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageScaleView extends AppCompatImageView
{
    private enum MatrixCropType
    {
        TOP_CENTER(0),
        BOTTOM_CENTER(1);

        private int mValue;

        MatrixCropType(int value)
        {
            this.mValue = value;
        }

        /**
         * Unknown values fall back to TOP_CENTER, so any integer gives a valid crop type.
         */
        public static MatrixCropType fromValue(int value) {
            for (MatrixCropType matrixCropType : MatrixCropType.values()) {
                if (matrixCropType.mValue == value) {
                    return matrixCropType;
                }
            }

            return TOP_CENTER;
        }
    }

    private MatrixCropType mMatrixType = MatrixCropType.TOP_CENTER;

    public ImageScaleView(Context context)
    {
        this(context, null);
    }

    public ImageScaleView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ImageScaleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        if(attrs != null)
        {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImageScaleView, 0,0);
            try
            {
                // Reads index 0 of the styleable array, defaulting to 0 (TOP_CENTER). recycle()
                // sits in finally so the TypedArray is released even if reading throws.
                mMatrixType = MatrixCropType.fromValue(a.getInteger(0,0));
            }
            finally
            {
                a.recycle();
            }
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b)
    {
        if(getDrawable() != null)
        {
            float frameWidth = r - l;
            float frameHeight = b - t;

            float drawableImageWidth = getDrawable().getIntrinsicWidth();
            float drawableImageHeight = getDrawable().getIntrinsicHeight();

            float widthScale = 1.f;
            float heightScale = 1.f;

            // Scale up uniformly so the image covers the frame
            if(frameWidth > drawableImageWidth || frameHeight > drawableImageHeight)
            {
                widthScale = frameWidth / drawableImageWidth;
                heightScale = frameHeight / drawableImageHeight;

                float maxScale = Math.max(widthScale, heightScale);
                widthScale = heightScale = maxScale;
            }

            drawableImageWidth *= widthScale;
            drawableImageHeight *= heightScale;

            Matrix matrix = getImageMatrix();
            matrix.setScale(widthScale, heightScale, 0, 0);

            switch (mMatrixType)
            {
                case TOP_CENTER:
                {
                    // With the 1080x800 example this translates by 0 horizontally. BOTTOM_CENTER
                    // also shifts by 600 - 800 = -200 vertically, so the image's bottom edge meets
                    // the frame's.
                    float centerFrameWidth = (frameWidth - drawableImageWidth) / 2.f;
                    matrix.postTranslate(centerFrameWidth, 0);
                    break;
                }
                case BOTTOM_CENTER:
                {
                    float centerFrameWidth = (frameWidth - drawableImageWidth) / 2.f;
                    matrix.postTranslate(centerFrameWidth, frameHeight - drawableImageHeight);
                    break;
                }
            }

            setImageMatrix(matrix);
        }

        // The matrix is set before the superclass records the new frame.
        return super.setFrame(l,t,r,b);
    }
}
