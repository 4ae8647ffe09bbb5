/*
 * Shows one image file in full, falling back to a placeholder drawable when no path is set, and
 * drops the bitmap when the view is destroyed.
 */
package jp.belviren.ministationair;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class Preview extends WifiDasFragment {
	
    ImageView image;
    
    /**
     * Read only in onCreateView, so it must be set before the view is created to take effect.
     */
    String imagePath;
    private View v;

    public Preview() {
        super();
    }
    
    public Preview(View activity_view) {
		super(activity_view);
	}
	
    /**
     * Returns null when decoding fails, and setImageBitmap(null) then leaves the view empty.
     */
    private Bitmap getBitmap(String imagePath){
   
    	Bitmap bmp = null;
    	try{
    		bmp = BitmapFactory.decodeFile(imagePath);
    	}catch (Exception ex) {
    		WifiDasApp.e("getBitmap Erroe:"+ex);
    	}
    	
    	return bmp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	v = inflater.inflate(R.layout.preview, container, false);
        image = (ImageView) v.findViewById(R.id.previewview);
        if(imagePath!=null && !"".equals(imagePath)){
	        image.setImageBitmap(getBitmap(imagePath));
        } else{ 
        	image.setImageResource(R.drawable.preview);
        }

    	return v;
    }
 
  
    @Override
    public void onDestroyView() {
    	
    	// The bitmap is detached from the view before unbindDrawables and the GC request, so its
    	// memory can be reclaimed.
    	image.setImageBitmap(null);
    	unbindDrawables(v);
    	System.gc();
    	
    	super.onDestroyView();
    	
    }

 
}
