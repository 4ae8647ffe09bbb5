/*
 * Builds the popup from popup_vertical and, on each addActionItem call, adds one inflated
 * action_item_vertical row to its tracks group, in call order. Each row handles its own tap: the
 * popup closes, then the listener, if one is set, gets the row's position and the item's action
 * id. Keys go to a listener on the root view.
 */
package jp.belviren.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.belviren.ministationair.R;

/**
 * Popup list of ActionItems, shown under an anchor view. A tap on an item reports the item's
 * action id to the OnActionItemClickListener and closes the popup.
 */
public class QuickAction extends PopupWindow {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private View rootView;
	private ViewGroup tracks;
	private LayoutInflater inflater;
	/**
	 * Null until it is set; until then a tap only closes the popup.
	 */
	private OnActionItemClickListener onActionItemClickListener;

	public QuickAction(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.popup_vertical, null);
		tracks = (ViewGroup) rootView.findViewById(R.id.tracks);
		// The popup takes the focus, so the keys reach the key listener of its root view.
		rootView.setFocusableInTouchMode(true);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void addActionItem(final ActionItem action) {
		// pos is fixed when the item is added: the first item gets 0, the second 1, and so on.
		final int pos = tracks.getChildCount();
		View item = inflater.inflate(R.layout.action_item_vertical, tracks, false);
		((ImageView) item.findViewById(R.id.iv_icon)).setImageDrawable(action.icon);
		((TextView) item.findViewById(R.id.tv_title)).setText(action.title);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is dismissed before the listener runs, so the listener sees it closed.
				dismiss();
				if (onActionItemClickListener != null) {
					onActionItemClickListener.onItemClick(QuickAction.this, pos, action.actionId);
				}
			}
		});
		tracks.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.onActionItemClickListener = listener;
	}

	public void setOnKeyListener(View.OnKeyListener listener) {
		rootView.setOnKeyListener(listener);
	}

	public void show(View anchor) {
		// showAsDropDown places the popup below the anchor's bottom-left corner.
		showAsDropDown(anchor);
	}
}
