/*
 * Lets the user browse photo albums and keep a strip of the photos picked for a post. Album data
 * and picks both come from the PostbarPhotoManager singleton: the album list feeds the vertical
 * list, and the picks plus one trailing placeholder item feed the horizontal strip, so the shown
 * count is the list size minus one. Tapping an album opens PhotoActivity for that album; a result
 * code of 100002, or any resume of this screen, makes updateHListView reload both lists from the
 * manager and redraw. The Done button finishes with result 100001 when one to ten photos are
 * picked, and every way back clears the manager's temporary picks first.
 */
package com.gallano.postbar.photo;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.postbar.PostbarPhotoManager;
import com.gallano.ui.ThumbnailImageView;
import com.gallano.util.UIUtils;

import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.List;

public class PhotoAlbumActivity extends Activity {
	private Button fyzb_title_btn_left;
	private TextView fyzb_title_btn_right;
	private TextView selected_ok_btn;
	private ListView albumListView;
	private PhotoAlbumAdapter photoAlbumAdapter;
	
	private HListView hlv_selected_photo;
	private HListViewAdapter hListViewAdapter;
	
	private List<PhotoAlbum> albumList;
	private List<PhotoItem> photoSelectedList;
	/**
	 * Placeholder appended after the real picks each time the picks are loaded; it takes the last
	 * strip cell and is why counts subtract one.
	 */
	private PhotoItem defaultPhoto;
	private ClickListener clickListener;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoalbum);
        
        albumListView = (ListView)findViewById(R.id.album_listview);
        fyzb_title_btn_left = (Button)findViewById(R.id.fyzb_title_btn_left);
        selected_ok_btn = (TextView)findViewById(R.id.selected_ok_btn);
        fyzb_title_btn_right = (TextView)findViewById(R.id.fyzb_title_btn_right);
        // The refresh button asks the manager to rebuild its albums, then re-reads the list so the
        // adapter's getCount and getView see the new one.
        fyzb_title_btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PostbarPhotoManager.instance().refreshAlbums();
				albumList = PostbarPhotoManager.instance().getAlbums();
				photoAlbumAdapter.notifyDataSetChanged();
			}
		});
        clickListener = new ClickListener();
        fyzb_title_btn_left.setOnClickListener(clickListener);
        selected_ok_btn.setOnClickListener(clickListener);
        
        photoSelectedList = PostbarPhotoManager.instance().getSelectedPhotoItems();
        defaultPhoto = new PhotoItem();
        photoSelectedList.add(defaultPhoto);
        hlv_selected_photo = (HListView)findViewById(R.id.hlv_selected_photo);
        hListViewAdapter = new HListViewAdapter();
        hlv_selected_photo.setAdapter(hListViewAdapter);
        
        photoAlbumAdapter = new PhotoAlbumAdapter();
        albumList = PostbarPhotoManager.instance().getAlbums();
        albumListView.setAdapter(photoAlbumAdapter);
        albumListView.setOnItemClickListener(albumClickListener);

        // Runs last because it calls notifyDataSetChanged on both adapters, which are only
        // assigned above; calling it earlier would throw a NullPointerException.
        updateHListView();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Picks may have changed while PhotoActivity was in front, so the strip and Done label are
		// rebuilt on every resume.
		updateHListView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked: 100002 triggers a reload, and any other result leaves
		// the screen as it is.
		switch (resultCode){
		case 100002:
			updateHListView();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Caches an album row's thumbnail and label so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ThumbnailImageView iv;
		TextView tv;
		public ViewHolder(View v) {
			iv = (ThumbnailImageView)v.findViewById(R.id.photoalbum_item_image);
			tv = (TextView)v.findViewById(R.id.photoalbum_item_name);
		}
	}
	
	class PhotoAlbumAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return albumList.size();
		}

		@Override
		public Object getItem(int position) {
			return albumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				// The cast needs the root of photoalbum_item to be a LinearLayout, otherwise it
				// throws ClassCastException.
				convertView = (LinearLayout)LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.photoalbum_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Each row uses the album's first photo as its cover and a label built from name and
			// count, such as "Camera ( 12 )".
			PhotoItem item = albumList.get(position).getFirstPhotoItem();
			holder.iv.setImageOrigId(item.getPhotoID(), item.getPath());
			holder.tv.setText(albumList.get(position).getName()+" ( "+albumList.get(position).getCount() + " )");
			return convertView;
		}
		
	}
	
	class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.fyzb_title_btn_left:
				// Routed through onBackPressed so the left button also clears the temporary picks.
				onBackPressed();
				break;
			case R.id.selected_ok_btn:
				// Size includes the placeholder, so this accepts 1 to 10 real picks: size 4 means
				// 3 picks and finishes with result 100001 and an Intent without extras. With no
				// picks a toast asks the user to choose a picture; with more than ten the click
				// does nothing.
				if(photoSelectedList.size()>1 && (photoSelectedList.size()-1)<=10) {
					Intent data = new Intent();
					setResult(100001, data);	
					finish();
				} else {
					if(photoSelectedList.size()==1)
						UIUtils.showToast(PhotoAlbumActivity.this, "请选择图片..");
				}
				break;
			}
		}
		
	}
	
	AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			Intent intent = new Intent(PhotoAlbumActivity.this,PhotoActivity.class);
			// The cast throws ClassCastException unless the PhotoAlbum is Serializable at runtime;
			// PhotoActivity also gets the album's list position.
			intent.putExtra("album", (Serializable)albumList.get(position));
			intent.putExtra("position", position);
			// Sent with request code 10002, which onActivityResult does not look at.
			startActivityForResult(intent, 10002);
		}
    };
    
    /**
     * Reloads albums and picks from the manager, re-adds the placeholder, then updates the Done
     * button and the strip; both adapters must exist before this runs.
     */
    private void updateHListView() {
    	albumList = PostbarPhotoManager.instance().getAlbums();
    	photoAlbumAdapter.notifyDataSetChanged();
    	
    	photoSelectedList = PostbarPhotoManager.instance().getSelectedPhotoItems();
    	photoSelectedList.add(defaultPhoto);
    	// Switches to the enabled button look once at least one real photo is picked, that is,
    	// when size is above 1.
    	selected_ok_btn.setBackgroundResource(photoSelectedList.size()>1?R.drawable.postbar_selected_pic_ok_btn:R.drawable.postbar_ok_btn_no_pic);
    	// Shows picks out of ten on a second line; three picks give size 4 and the text "3/10".
    	selected_ok_btn.setText("完成\n"+(photoSelectedList.size()-1)+"/10");
    	hListViewAdapter.notifyDataSetChanged();
    	// Scrolls to the end of the strip so the newest picks and the placeholder stay in view.
    	hlv_selected_photo.smoothScrollToPosition(photoSelectedList.size());
    }
    
    /**
     * Caches the image view of one strip cell.
     */
    private static class HLHolder {
    	ImageView iv;
    	public HLHolder(View v) {
    		iv = (ImageView)v.findViewById(R.id.choosed_photo);
    	}
    }
    
    class HListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return photoSelectedList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoSelectedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HLHolder holder;
			if(convertView == null) {
				convertView = (LinearLayout)LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.postbar_new_topic_choosed_photo_item, null);
				holder = new HLHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HLHolder)convertView.getTag();
			}
			// The placeholder cell gets a background and no bitmap. A real pick clears the
			// background with 0 so a recycled placeholder view does not keep it, then shows the
			// thumbnail the manager returns for that item.
			if(photoSelectedList.get(position).isDefault()){
				holder.iv.setBackgroundResource(R.drawable.postbar_photo_default_bg);
				holder.iv.setImageBitmap(null);
			}
			else {
				holder.iv.setBackgroundResource(0);
				holder.iv.setImageBitmap(PostbarPhotoManager.instance().getThumbnailByPhotoItem(photoSelectedList.get(position)));
			}
			return convertView;
		}
    	
    }
    
    @Override
    public void onBackPressed() {
	  	 // Clears the manager's temporary picks before the default back handling closes the
	  	 // screen, so a left session keeps none of them.
	  	 PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
         super.onBackPressed();
    }
    
}
