package jp.belviren.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.belviren.ministationair.Preview;
import jp.belviren.ministationair.WifiDasApp;
import jp.belviren.ministationair.WifiDasFragment;

public class FragmentUtil {
	
	/**
	 * Adds the fragment to its parent view, removing the fragment currently there.
	 */
	public static void addFragment(WifiDasFragment wdf,FragmentManager fm){	
		try { 			
			// The container id comes from wdf itself, so whatever fragment occupies that view is
			// removed.
			Fragment oldFragment=fm.findFragmentById(wdf.getParentViewId()); 
			FragmentTransaction ft = fm.beginTransaction();
			if(oldFragment!=null){
				ft.remove(oldFragment);
			}
			
			ft.add(wdf.getParentViewId(),wdf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			// commit() only schedules the transaction, so wdf.show() runs before the fragment is
			// actually attached.
			wdf.show();			
		} catch (Exception e) {
			// Errors such as committing after the state was saved are logged and not rethrown.
			WifiDasApp.printStackTrace("Fragment.add. Error:",e);
		} 
	}
	
	/**
	 * Hides the fragment without removing it.
	 * 
	 * hideFragment
	 * @param wdf
	 * @param fm
	 */
	public static void hideFragment(WifiDasFragment wdf,FragmentManager fm){
		 // The fragment is told it is hidden before the transaction, so its own state changes even
		 // if the commit fails.
		 wdf.hide();
		 FragmentTransaction ft = fm.beginTransaction();
		try {
			ft.hide(wdf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
			WifiDasApp.e("Fragment.hide Error:"+e);
		} 		
	}
	
	/*
	 * Call this for a fragment that is currently added to your user interface layout. 
	 * When the fragment is removed, its outtransition animation will be started (if set by setCustomAnimations(int, int)). 
	 * When the animation completes, the fragment will actually be removed from the user interface.
	 */
	public static void removeFragment(WifiDasFragment wdf,FragmentManager fm){	
		// As in hideFragment, wdf.hide() runs first, even if the removal later fails.
		wdf.hide();					
		FragmentTransaction ft = fm.beginTransaction();
		try {
			ft.remove(wdf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
			WifiDasApp.e("Fragment.remove Error:"+e);
		} 				
	}
		
	/**
	 * Replace an existing fragment that was added to a container.
	 * A Preview of the same class already in the container is left in place.
	 * @param wdf
	 * @param fm
	 */
	public static void replaceFragment(WifiDasFragment wdf,FragmentManager fm){		
		try { 				
			
			Fragment oldFragment=fm.findFragmentById(wdf.getParentViewId()); 
			
			// Asking for the same Preview class again is a no-op: the existing instance keeps its
			// state and wdf is never added.
			if(oldFragment instanceof Preview && oldFragment.getClass().equals(wdf.getClass()) ) {
				return;
			}
			FragmentTransaction ft = fm.beginTransaction();								
			if(oldFragment!=null){
				ft.remove(oldFragment);
			}						
			ft.replace(wdf.getParentViewId(),wdf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			wdf.show();						
		} catch (Exception e) {
			e.printStackTrace();
			WifiDasApp.e("Fragment.replace Error:"+e);
		} 		
	}
	
	public static void showFragment(WifiDasFragment wdf,FragmentManager fm){		
		FragmentTransaction ft = fm.beginTransaction();
		try {					
			ft.show(wdf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			// Unlike hide and remove, the fragment is notified only after commit() returns without
			// throwing.
			wdf.show();				
		} catch (Exception e) {
			e.printStackTrace();			
			WifiDasApp.e("Fragment.show Error:"+e);
		} 		
	}
	
}
