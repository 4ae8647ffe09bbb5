/*
 * Feeds transfer queue rows to a list view, each with a direction icon, the item name and, for the
 * first row of the running queue, a progress bar. The constructor copies the list and decodes both
 * icons once through createAdapter. getView then reuses rows through ViewHolder tags and reads
 * each item's current size and progress every time it draws.
 */
package jp.belviren.ministationair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.belviren.util.QueueListItem;

/**
 * List adapter over a transfer queue. It keeps a copy of the caller's list, because the transfer
 * thread changes the queues while the list is shown; the items are shared, so progress shows.
 */
public class QueueAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<QueueListItem> queueList;
	private LayoutInflater mInflater;
	private Bitmap icon_download;
	private Bitmap icon_upload;
	
	public QueueAdapter(Context _context, ArrayList<QueueListItem>_queuelist){
		context=_context;
		// Items later added to or removed from the caller's list do not show until a new adapter
		// is built.
		queueList=new ArrayList<QueueListItem>(_queuelist);		
		
		createAdapter();
	}
	
	/**
	 * Calling it again re-creates the inflater and re-decodes both icons.
	 */
	public void createAdapter(){
		initAdapter();
	}

	@Override
	public int getCount() {
		return queueList.size();
	}

	@Override
	public QueueListItem getItem(int position) {
		// Only a NullPointerException is logged with position and size before being rethrown; an
		// out-of-range position throws IndexOutOfBoundsException without that log.
		try{
			return queueList.get(position);
		}catch(NullPointerException ex){
			WifiDasApp.e("position:"+position+",size:"+queueList.size());
			throw ex;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
          // Inflated without a parent, then cached in a ViewHolder tag so recycled rows skip the
          // view lookups.
          convertView = mInflater.inflate(R.layout.queuelist_row, null);

          holder = new ViewHolder();

          holder.icon = (ImageView) convertView.findViewById(R.id.QueueList_Icon);
          holder.filename = (TextView) convertView.findViewById(R.id.QueueList_FileName);
          holder.cancel = (Button) convertView.findViewById(R.id.QueueList_Cancel);
          holder.progress = (ProgressBar) convertView.findViewById(R.id.QueueList_Progress);
          
          convertView.setTag(holder);
        } else {
          holder = (ViewHolder) convertView.getTag();
        }


        // A position past the copied list leaves the row as it was.
        if(position<queueList.size()){

	        QueueListItem qItem = queueList.get(position);
	
	        // Only the first row gets a progress bar, and only while the shown queue is the
	        // running one; other rows hide it so a recycled row loses an old bar.
	        if(position==0 && QueueList.queueListType==QueueListItem.STATUS_DOING){
	        	
	        	// large sizes are scaled to KB so they fit in an int
	        	int Size_Unit;
	        	// Example: a file of 3221225472 bytes is past the int range, so the max becomes
	        	// 3145728 and progress is divided by 1024 as well; smaller sizes are used as they
	        	// are.
	        	if(qItem.Size>Math.pow(2, 31)-1){
	        		Size_Unit=1024;
	        	}else{
	        		Size_Unit=1;
	        	}
	        	
	        	holder.progress.setVisibility(View.VISIBLE);
	        	holder.progress.setMax((int)(qItem.Size/Size_Unit));
	        	holder.progress.setProgress((int)(qItem.Progress/Size_Unit));
	        } else{
	        	holder.progress.setVisibility(View.GONE);
	        	
	        }

	        holder.cancel.setVisibility(View.GONE);
	        holder.filename.setText(qItem.Name);
	        
	        if(qItem.Type==QueueListItem.TYPE_DOWNLOAD){
	        	holder.icon.setImageBitmap(icon_download);
	        }else{
	        	holder.icon.setImageBitmap(icon_upload);
	        }        
	        
	        holder.cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
        
        }
        
        return convertView;
	}

	/**
	 * Row views looked up once per inflated row and kept in its tag.
	 */
	public class ViewHolder {
		ImageView icon;
		TextView filename;
		Button cancel;
		ProgressBar progress;
  }	
	
	/**
	 * Both icons are decoded once here and shared by every row.
	 */
	private void initAdapter(){
		
		mInflater = LayoutInflater.from(context);
		icon_download = BitmapFactory.decodeResource(context.getResources(), R.drawable.row_download);
		icon_upload = BitmapFactory.decodeResource(context.getResources(), R.drawable.row_upload);
		
	}
}
