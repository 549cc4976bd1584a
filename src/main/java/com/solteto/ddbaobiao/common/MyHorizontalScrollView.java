/*
 * Fills a horizontal strip with one view per adapter item and reports taps by position. initDatas
 * reuses a LinearLayout already placed as the first child, or builds one. It then clears that row
 * and adds fresh views, so calling it again rebuilds the strip.
 */
package com.solteto.ddbaobiao.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向图片条：initDatas 用适配器为每张图建一个视图排成一行，点击某张时告诉监听者它的位置。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private OnItemClickListener mOnClickListener;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 用适配器的全部图片重建这一行（布局里若已有一个 LinearLayout 子视图就放在它里面）
	 */
	public void initDatas(HorizontalScrollViewAdapter adapter) {
		LinearLayout container;
		if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
			container = (LinearLayout) getChildAt(0);
		} else {
			// A HorizontalScrollView may hold only one direct child, so any other child is removed
			// before the row is added.
			removeAllViews();
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.HORIZONTAL);
			addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
		}
		// Clearing first lets repeated calls replace the images instead of appending to them.
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied into a final local so each click listener reports its own index.
			final int position = i;
			View view = adapter.getView(i, null, container);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it can be set before or after
					// initDatas.
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v, position);
					}
				}
			});
			container.addView(view);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnClickListener = listener;
	}

	/**
	 * 图片的点击回调，position 为图片在列表中的位置
	 */
	public interface OnItemClickListener {
		void onClick(View view, int position);
	}
}
