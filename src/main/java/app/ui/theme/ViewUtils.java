package app.ui.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.sc.en.bouddhism.R;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v4.content.ContextCompat;

/**
 * Static helpers for theme colors, pulse animations, the platform version check and accessibility
 * announcements.
 */
public class ViewUtils {



  public static int darkenColor(int color) {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    // Scales HSV value (brightness) to 80%, keeping hue and saturation; e.g. a value of 1.0
    // becomes 0.8.
    hsv[2] *= 0.8f;
    return Color.HSVToColor(hsv);
  }


  /**
   * Get the device accent color for use with widgets
   *
   * @param context Context to resolve the color
   *
   * @return the device color to highlight elements with
   */
  public static int getAccentColor(Context context) {
    TypedValue color = new TypedValue();
    // API 21 and later resolves the platform colorAccent; earlier releases look up an app-level
    // attribute of the same name.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      context.getTheme().resolveAttribute(android.R.attr.colorAccent, color, true);
      return color.data;
    } else {
      int accentId =
          context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName());
      // getIdentifier returns 0 when no such attribute exists, and resolveAttribute returns false
      // when the theme does not set it; either case falls through to the library accent color.
      if (accentId != 0 && context.getTheme().resolveAttribute(accentId, color, true)) {
        return color.data;
      }
      return ContextCompat.getColor(context, R.color.mdtp_accent_color);
    }
  }


  /**
   * Creates an animator that pulses in and out.
   *
   * @param view: Target for pulse.
   * @param firstScale: Scale reached at 27.5% of the pulse.
   * @param secondScale: Scale reached at 69% of the pulse.
   */
  public static ObjectAnimator createPulseAnimator(View view, float firstScale, float secondScale) {
    // Keyframes start and end at scale 1, so the view always ends at its resting size; the two
    // middle frames give the pulse.
    Keyframe k0 = Keyframe.ofFloat(0f, 1f);
    Keyframe k1 = Keyframe.ofFloat(0.275f, firstScale);
    Keyframe k2 = Keyframe.ofFloat(0.69f, secondScale);
    Keyframe k3 = Keyframe.ofFloat(1f, 1f);
    PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", k0, k1, k2, k3);
    PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", k0, k1, k2, k3);
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
    // 544 ms in total, so the first peak falls near 150 ms (0.275 × 544) and the second near 375
    // ms (0.69 × 544).
    animator.setDuration(544);

    return animator;
  }

  /**
   * Check the device to ensure the platform is JellyBean or newer.
   *
   * @return Returns true if the current device is running JellyBean or later.
   */
  public static boolean isJellyBeanOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }


  public static boolean isDarkTheme(Context context, boolean darkThemeDefault) {
    return getBooleanAttr(context, R.attr.mdtp_theme_dark, darkThemeDefault);
  }

  /**
   * Reads one boolean from the current theme, falling back to defValue when the attribute is
   * unset.
   */
  private static boolean getBooleanAttr(Context context, int attr, boolean defValue) {
    TypedArray array = context.getTheme().obtainStyledAttributes(new int[] { attr });
    try {
      return array.getBoolean(0, defValue);
    } finally {
      // Recycled in finally so the TypedArray is returned even if reading throws.
      array.recycle();
    }
  }

  /**
   * The platform call is only reached after the JellyBean check, so the lint warning is
   * suppressed; null views or text are ignored.
   */
  @SuppressLint("NewApi")
  public static void announceText(View view, CharSequence text) {
    if (isJellyBeanOrLater() && view != null && text != null) {
      view.announceForAccessibility(text);
    }
  }
}
