// Stands in for the Android-PullToRefresh library's base view under its obfuscated name
// (com.handmark.pulltorefresh.library.f): PullToRefreshBase, with its mode and listener types
// under their obfuscated names.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public abstract class f<T extends AbsListView> extends PullToRefreshBase<T> {

	/** The modes (PullToRefreshBase.Mode) under their obfuscated name. */
	public interface b_2 {
		PullToRefreshBase.Mode PULL_FROM_END = PullToRefreshBase.Mode.PULL_FROM_END;
	}

	/** The refresh listener under its obfuscated name: a(view) is its onRefresh(view). */
	public interface e<V extends AbsListView> extends OnRefreshListener<V> {
		void a(f<V> refreshView);

		@Override
		default void onRefresh(PullToRefreshBase<V> refreshView) {
			a((f<V>) refreshView);
		}
	}

	public f(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** onRefreshComplete() under its obfuscated name. */
	public void f() {
		onRefreshComplete();
	}
}
