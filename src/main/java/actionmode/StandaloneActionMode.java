/*
 * An ActionMode that drives an ActionBarContextView directly: title, subtitle, the title-optional
 * flag and the custom view are forwarded to that view. The constructor builds the menu against the
 * view's context and stores this object in the menu's e field. Menu events come back through a and
 * b. a passes item clicks to the client callback. b re-runs onPrepareActionMode and then calls o
 * on the context view's presenter when one exists. finish notifies the callback at most once.
 */
package actionmode;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.f_2;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuPresenter;

import java.lang.ref.WeakReference;

public final class StandaloneActionMode extends ActionMode implements f_2.a_2 {

	public final Context context;
	public final ActionBarContextView contextView;
	public final ActionMode.Callback callback;
	public final f_2 menu;

	public boolean finishing;
	/**
	 * Held weakly, so getCustomView returns null once the view has been collected; null when no
	 * custom view was set.
	 */
	public WeakReference<View> customViewRef;

	@Override
	public final void setTitle(final CharSequence title) {
		this.contextView.setTitle(title);
	}

	@Override
	public final void setTitleById(final int resId) {
		this.setTitle(this.context.getString(resId));
	}

	@Override
	public final void setSubtitle(final CharSequence subtitle) {
		contextView.setSubtitle(subtitle);
	}

	@Override
	public final void setSubtitleById(final int resId) {
		setSubtitle(context.getString(resId));
	}

	@Override
	public final void setTitleOptional(final boolean titleOptional) {
		// The flag is kept on the base class as well as being sent to the view.
		this.titleOptionalHint = titleOptional;
		contextView.setTitleOptional(titleOptional);
	}

	@Override
	public final boolean isTitleOptional() {
		// The answer is read back from the context view's t field, not from titleOptionalHint set
		// above.
		return contextView.t;
	}

	@Override
	public final void setCustomView(final View view) {
		contextView.setCustomView(view);
		customViewRef = view != null ? new WeakReference<>(view) : null;
	}

	@Override
	public final MenuInflater getMenuInflater() {
		// A new inflater is made on each call, bound to the context view's context.
		return new CompatMenuInflater(contextView.getContext());
	}

	@Override
	public final f_2 getMenu() {
		return menu;
	}

	@Override
	public final void invalidate() {
		callback.onPrepareActionMode(this, menu);
	}

	@Override
	public final void finish() {
		// finishing is never reset, so a second finish returns without calling onDestroyActionMode
		// again.
		if (finishing) {
			return;
		}
		finishing = true;
		callback.onDestroyActionMode(this);
	}

	@Override
	public final CharSequence getTitle() {
		return contextView.getTitle();
	}

	@Override
	public final CharSequence getSubtitle() {
		return contextView.getSubtitle();
	}

	@Override
	public final View getCustomView() {
		return customViewRef != null ? customViewRef.get() : null;
	}

	@Override
	public final boolean a(final f_2 menu, final MenuItem item) {
		return callback.onActionItemClicked(this, item);
	}

	@Override
	public final void b(final f_2 menu) {
		// Re-running onPrepareActionMode lets the client update the menu before the presenter is
		// called.
		invalidate();

		ActionMenuPresenter presenter = contextView.e_4;
		if (presenter != null) {
			presenter.o();
		}
	}

	public StandaloneActionMode(final Context context, final ActionBarContextView contextView, final ActionMode.Callback callback) {

		super();

		this.context = context;
		this.contextView = contextView;
		this.callback = callback;
		final f_2 menuBuilder = new f_2(contextView.getContext());
		menuBuilder.l = 1;
		this.menu = menuBuilder;
		// With this object stored in the menu, menu events reach a and b.
		this.menu.e = this;
	}
}
