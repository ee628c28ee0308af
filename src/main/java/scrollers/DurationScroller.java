package scrollers;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll durations are multiplied by a factor, so a pager can page slower or faster.
 */
public class DurationScroller extends Scroller {

	private double scrollFactor = 1;

	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setScrollFactor(double scrollFactor) {
		this.scrollFactor = scrollFactor;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Only startScroll is scaled. With factor 2 a 250 ms scroll takes 500 ms; the cast
		// truncates, so 333 × 0.5 gives 166.
		super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
	}
}
