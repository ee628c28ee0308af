package app.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.sc.en.bouddhism.R;

import com.nineoldandroids.view.ViewHelper;

/**
 * Carousel slot whose ImageView is created only when a bitmap is first set.
 */
public class CarouselItemView extends CarouselPanel {

    private ImageView imageView;

    public CarouselItemView(Context context) {
        this(context, null);
    }
    
    public CarouselItemView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    
    public CarouselItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Creates the imageView on the first call, adds it to the panel and sets its Bitmap.
     * @param bitmap the Bitmap to set
     */
    public void setImageBitmap(Bitmap bitmap){
        // Only the first call creates and adds the ImageView; a later call just sets its bitmap.
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The launcher icon is only a placeholder; the bitmap set below replaces it.
        imageView.setImageResource(R.mipmap.ic_launcher);
        LayoutParams params = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(params);
        panel.addView(imageView);
        imageView.setImageBitmap(bitmap);
        // The reveal runs after the bitmap is set, so the full image is what gets revealed.
        ViewHelper.setAlpha(imageView, 1.0f);
    }

    /**
     * Sets the resource id for the imageView
     * @param resId the drawable resource of the Bitmap
     */
    public void setImageResId(int resId){
        // Before any bitmap was set, the imageView is created first, with no bitmap.
        if (imageView == null) {
            setImageBitmap(null);
        }
        imageView.setImageResource(resId);
    }

}
