/*
 * Immutable value for one QuickAction entry; QuickAction.addActionItem reads its package-private
 * fields to fill the row and to report taps.
 */
package jp.belviren.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: the id reported on a tap, its title and its icon.
 */
public class ActionItem {

	final int actionId;
	final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
