/*
 * Measures itself at the full offered width, with a height scaled by the drawable's aspect ratio,
 * and falls back to ImageView's own measuring when that ratio is unknown.
 */
package tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the whole image at the view's width, with the height that keeps its proportions.
 */
public class ResizableImageView extends ImageView {

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// An intrinsic width of zero or less, as drawables without a natural size report, would
		// make the division below fail, so ImageView measures instead.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The integer math truncates: a 400×300 drawable in a 600 px wide spec gives 600 * 300 /
		// 400 = 450 px, and the height spec is ignored.
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
