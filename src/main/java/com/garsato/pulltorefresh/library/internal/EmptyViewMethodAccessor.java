/*
 * Declares a public setter and an internal setter for an empty-state view.
 */
package com.garsato.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
