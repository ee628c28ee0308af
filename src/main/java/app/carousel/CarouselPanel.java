/*
 * Frame that inflates the carousel base panel layout into itself on construction; panel, which
 * inflate returns as this frame, is what subclasses add children to.
 */
package app.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sc.en.bouddhism.R;

class CarouselPanel extends FrameLayout {

    ViewGroup panel;

    CarouselPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflatePanel();
    }

    private void inflatePanel(){
        panel = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.carousel_base_panel, this, true);
    }

}
