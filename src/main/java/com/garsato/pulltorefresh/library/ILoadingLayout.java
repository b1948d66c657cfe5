package com.garsato.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that allows customization of certain aspects of {@link ILoadingLayout}'s.
 * 
 */
public interface ILoadingLayout {

		/**
		 * 这里的文本字符串应该由库传入，{@link LoadingLayout} 使用它来设置在布局子布局文本
		 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置加载图标
	 * 
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * 这里的文本字符串应该由库传入，{@link LoadingLayout} 使用它来设置在布局子布局文本
	 * 
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 这里的文本字符串应该由库传入，{@link LoadingLayout} 使用它来设置在布局子布局文本
	 * 
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 这里的文本字符串应该由库传入，{@link LoadingLayout} 使用它来设置在布局子布局文本
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 *设置文字类型
	 */
	public void setTextTypeface(Typeface tf);
}
