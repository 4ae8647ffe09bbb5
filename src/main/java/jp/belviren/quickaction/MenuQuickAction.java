/*
 * Builds a popup menu of icon items and turns a tap on an item into one call on a
 * MenuQuickActionListener, chosen by the item's action id. The isShow flag is set by show and
 * cleared by dismiss and by the dismiss listener, and switchDisplay reads it to open or close the
 * popup from an anchor. While the popup is shown, menu-key events are counted, and every second
 * one closes it.
 */
package jp.belviren.quickaction;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import jp.belviren.ministationair.Env;
import jp.belviren.ministationair.R;

public class MenuQuickAction extends QuickAction{

	/**
	 * The click handler matches on these action ids, not on positions, so each id must stay
	 * distinct.
	 */
	private static final int ACTION_ITEM_ABOUT = 1;
	private static final int ACTION_ITEM_EXIT = 2;
	private static final int ACTION_ITEM_SETTINGS = 3;
	private static final int ACTION_ITEM_TRANS = 4;
	private static final int ACTION_ITEM_PLAYLIST = 5;
	private static final int ACTION_ITEM_ADDPLAYLIST = 6;
	
	public interface MenuQuickActionListener {
		void onAboutClick();
		void onExitClick();
		void onSettingsClick();
		void onTransClick();
        void onPlaylistClick();
        void onAddPlaylistClick();
	}
	
	Context context;


	/**
	 * Null until setListener is called, and while it is null, item taps are ignored.
	 */
	private MenuQuickActionListener menuQuickActionListener;
	
	public MenuQuickAction(Context context) {
		
		super(context);
		
        this.context = context;
		
		
		ActionItem about = new ActionItem(	ACTION_ITEM_ABOUT,
											context.getString(R.string.quick_action_item_about),
											context.getResources().getDrawable(R.drawable.menu_about));
		ActionItem trans = new ActionItem(	ACTION_ITEM_TRANS,
											context.getString(R.string.quick_action_item_trans),
											context.getResources().getDrawable(R.drawable.menu_trans));
		ActionItem settings = new ActionItem(	ACTION_ITEM_SETTINGS,
												context.getString(R.string.quick_action_item_setting),
												context.getResources().getDrawable(R.drawable.menu_settings));
        ActionItem addplaylist = new ActionItem( ACTION_ITEM_ADDPLAYLIST,
                                            context.getString(R.string.quick_action_item_addplaylist),
                                            context.getResources().getDrawable(R.drawable.playlist_add));
        ActionItem playlist = new ActionItem(ACTION_ITEM_PLAYLIST,
                                            context.getString(R.string.quick_action_item_playlist),
                                            context.getResources().getDrawable(R.drawable.playlist));
		ActionItem exit = new ActionItem(	ACTION_ITEM_EXIT,
											context.getString(R.string.quick_action_item_exit),
											context.getResources().getDrawable(R.drawable.menu_exit));

		this.setOnKeyListener(new View.OnKeyListener() {
	        // This counter is never reset, so its parity carries across showings: if one showing
	        // ends after an odd number of menu events, the next showing closes on its first menu
	        // event.
	        private int showCount = 0;
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (keyCode == KeyEvent.KEYCODE_MENU && isShow) {
					showCount ++;
					if (showCount % 2 == 0)
						dismiss();
				}

				// Returns true for every key, so all key events that reach this listener are
				// consumed, not only the menu key.
				return true;
			}
		});
		
		addActionItem(about);
		addActionItem(trans);
		addActionItem(settings);
		// The playlist items are added only when Env.def_playlist is set. With it off, exit sits
		// at position 3 but keeps action id 2, which is why clicks dispatch on actionId.
		if (Env.def_playlist) {
            addActionItem(addplaylist);
            addActionItem(playlist);
        }
		addActionItem(exit);
		
		this.setOnActionItemClickListener(new OnActionItemClickListener() {

			public void onItemClick(QuickAction source, int pos, int actionId) {

				if (menuQuickActionListener != null) {
					if (actionId == ACTION_ITEM_ABOUT) {
						menuQuickActionListener.onAboutClick();
					} else if (actionId == ACTION_ITEM_EXIT) {
						menuQuickActionListener.onExitClick();
					} else if (actionId == ACTION_ITEM_SETTINGS) {
						menuQuickActionListener.onSettingsClick();
					} else if (actionId == ACTION_ITEM_TRANS) {
						menuQuickActionListener.onTransClick();
					} else if (actionId == ACTION_ITEM_PLAYLIST) {
                        menuQuickActionListener.onPlaylistClick();
                    } else if (actionId == ACTION_ITEM_ADDPLAYLIST) {
                        menuQuickActionListener.onAddPlaylistClick();
                    }
				}
			
			}
		});		
		
		// Clears isShow when the popup reports a dismissal through this listener, not only through
		// the dismiss override, so that switchDisplay will show the popup again on the next call.
		this.setOnDismissListener(new OnDismissListener() {
			
			public void onDismiss() {
				isShow = false;
			}
		});
		
		
		
	}
	
	private boolean isShow;
	
	@Override
	public void dismiss() {
		super.dismiss();
		this.isShow = false;
	}

	public void setListener(MenuQuickActionListener menuQuickActionListener) {
		this.menuQuickActionListener = menuQuickActionListener;
	}
	
	@Override
	public void show(View anchor) {
		super.show(anchor);
		this.isShow = true;
	}
	
	/**
	 * Decides only on isShow, and the anchor is used only when the popup is shown.
	 */
	public void switchDisplay(View anchor) {
		if (this.isShow) {
			dismiss();
		} else {
			show(anchor);
		}
		
		
	}
	
}
