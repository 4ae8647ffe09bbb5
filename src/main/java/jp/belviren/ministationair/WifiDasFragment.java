/*
 * Base fragment holding three pieces of state: the container id from the View constructor, a flag
 * that show() and hide() set without touching any view, and the activity stored at attach.
 * unbindDrawables walks a view tree so that subclasses can release the drawables of their own
 * views.
 */
package jp.belviren.ministationair;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Base of every fragment: remembers the id of the view it is placed in and whether it is shown.
 */
public class WifiDasFragment extends Fragment {

	protected Context context;

	private int parentViewId;

	private boolean isShow;

	public WifiDasFragment() {
	}

	public WifiDasFragment(View container) {
		// Only this constructor sets parentViewId. A fragment made with the no-arg constructor, as
		// the system does on re-creation, reports 0.
		parentViewId = container.getId();
	}

	public int getParentViewId() {
		return parentViewId;
	}

	public void show() {
		isShow = true;
	}

	public void hide() {
		isShow = false;
	}

	public boolean isShow() {
		return isShow;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	/**
	 * Drops the drawables of the view and of all views under it, so their images can be freed.
	 */
	protected void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView does not support removeAllViews and throws, so its children are unbound
			// but left in place.
			if (!(view instanceof AdapterView)) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}
}
