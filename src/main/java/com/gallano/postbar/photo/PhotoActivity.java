/*
 * A photo picker for a single album. It shows the album's photos in a three-column grid, a
 * horizontal strip of the photos chosen so far, and a done button that counts up to 10. Choices go
 * into the temporary selection held by PostbarPhotoManager; each change re-reads that list into
 * photoSelectedList, with a placeholder item appended, and then redraws the grid and the strip.
 * Done syncs the selection and finishes with result 100002. Back clears the temporary choices and
 * then syncs. Tapping a thumbnail opens a preview screen, and a result code of 100003 redraws both
 * views.
 */
package com.gallano.postbar.photo;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.activity.FyzbPostbarSelectPicViewActivity;
import com.gallano.postbar.PostbarPhotoManager;
import com.gallano.ui.ThumbnailImageView;
import com.gallano.util.UIUtils;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class PhotoActivity extends Activity {

	private Button fyzb_title_btn_left;
	private TextView fyzb_title_btn_right;
	private ClickListener clickListener;
	private TextView selected_ok_btn;
	private HListView hlv_selected_photo;
	private PhotoAdappter adapter;
	private GridView gv;
	private PhotoAlbum album;
	
	/**
	 * The current choices followed by one placeholder entry, so the chosen count is always taken
	 * as size minus one.
	 */
	private List<PhotoItem> photoSelectedList;
	private HListViewAdapter hListViewAdapter;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum_gridview);

		album = (PhotoAlbum) getIntent().getExtras().get("album");
		// Saved so that the refresh button can pick the same album again from the reloaded list.
		albumPosition = getIntent().getIntExtra("position", 0);
		
		// Only a first value: updateHListView, called below, replaces it with the temporary list
		// before anything is drawn from it.
		photoSelectedList = PostbarPhotoManager.instance().getSelectedPhotoItems();
		
		defaultPhoto = new PhotoItem();
		
		photoSelectedList.add(defaultPhoto);
		
		gv = (GridView) findViewById(R.id.photo_gridview);
		fyzb_title_btn_left = (Button) findViewById(R.id.fyzb_title_btn_left);
		fyzb_title_btn_right = (TextView) findViewById(R.id.fyzb_title_btn_right);
		fyzb_title_btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				PostbarPhotoManager.instance().refreshAlbums();
				// The grid adapter reads the album field on every call, so reassigning it here and
				// notifying is enough to show the reloaded photos.
				album = PostbarPhotoManager.instance().getAlbums().get(albumPosition);
							
				adapter.notifyDataSetChanged();

			}
		});
		selected_ok_btn = (TextView) findViewById(R.id.selected_ok_btn);
		hlv_selected_photo = (HListView) findViewById(R.id.hlv_selected_photo);
		adapter = new PhotoAdappter();

		clickListener = new ClickListener();
		picItemClickListener = new PicItemClickListener();
		boxClickListener = new PicCheckBoxClickListener();
		
		fyzb_title_btn_left.setOnClickListener(clickListener);
		selected_ok_btn.setOnClickListener(clickListener);
		hListViewAdapter = new HListViewAdapter();
		
		hlv_selected_photo.setAdapter(hListViewAdapter);
		updateHListView();
		gv.setAdapter(adapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the result code is checked, not the request code.
		switch (resultCode) {

		case 100003:
			adapter.notifyDataSetChanged();
			updateHListView();
			break;
		default:

			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Temporary choices are cleared before syncing; the done button, by contrast, syncs
		// without clearing.
		PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
		PostbarPhotoManager.instance().syncSelectedPhotoItems();
		super.onBackPressed();
	}

	
	private PicCheckBoxClickListener boxClickListener;
	private PicItemClickListener picItemClickListener;
	private int albumPosition = 0;
	private PhotoItem defaultPhoto;
	
	

	/**
	 * Rebuilds photoSelectedList from the manager's temporary list and refreshes the done button
	 * and the strip to match it.
	 */
	private void updateHListView() {

		photoSelectedList = PostbarPhotoManager.instance()
				.getTemSelectedPhotoItems();
		// The placeholder goes last, so the strip ends with the default cell. For example, 3
		// chosen photos give size 4, the label "完成\n3/10" and the enabled background.
		photoSelectedList.add(defaultPhoto);
		selected_ok_btn
				.setBackgroundResource(photoSelectedList.size() > 1 ? R.drawable.postbar_selected_pic_ok_btn
						: R.drawable.postbar_ok_btn_no_pic);
		selected_ok_btn.setText("完成\n"+(photoSelectedList.size()-1)+"/10");
		hListViewAdapter.notifyDataSetChanged();
		// Scrolls toward the end of the strip, where the newest choice and the placeholder sit.
		hlv_selected_photo.smoothScrollToPosition(photoSelectedList.size());
	}

	/**
	 * Caches the two child views of a grid cell so that recycled cells skip findViewById.
	 */
	private static class GridItemHolder {

		ThumbnailImageView item_image;
		ImageView selected_flag;

		public GridItemHolder(View view) {
			item_image = (ThumbnailImageView) view
					.findViewById(R.id.item_image);

			selected_flag = (ImageView) view.findViewById(R.id.selected_flag);
		}

	}

	class PhotoAdappter extends BaseAdapter {

		@Override
		public int getCount() {
			return album.getBitList().size();
		}

		@Override
		public Object getItem(int position) {
			return album.getBitList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PhotoItem item = album.getBitList().get(position);
			GridItemHolder holder = null;
			if (convertView == null) {

				convertView = (RelativeLayout) LayoutInflater.from(
						PhotoActivity.this).inflate(
						R.layout.postbar_new_topic_pic_view_item, null);
				holder = new GridItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}
			// three columns, 70px reserved for spacing
			int width = (getWindowManager()
					.getDefaultDisplay().getWidth() - 70) / 3;
			// For a 1080 px wide display, (1080 - 70) / 3 = 336, so each thumbnail is 336 px high
			// and matches the cell's width.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, width);

			holder.item_image.setLayoutParams(params);

			boolean isSelected = false;
			// Membership in the current list decides which marker the cell shows.
			if (photoSelectedList.contains(item))
				isSelected = true;

			holder.item_image.setImageOrigId(item.getPhotoID(),item.getPath());
			
			// Tags are reset on every bind because cells are recycled: the position is read by
			// PicItemClickListener and the item by PicCheckBoxClickListener.
			holder.item_image.setTag(position);
			holder.selected_flag.setTag(item);

			holder.item_image.setOnClickListener(picItemClickListener);
			holder.selected_flag.setOnClickListener(boxClickListener);

			holder.selected_flag
					.setImageResource(isSelected ? R.drawable.postbar_pic_selected
							: R.drawable.postbar_pic_normal);

			return convertView;
		}

	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.fyzb_title_btn_left:
				onBackPressed();
				break;

			case R.id.selected_ok_btn:
				// Done acts only with 1 to 10 photos chosen; with none it shows a toast, and with
				// more than 10 neither branch runs.
				if(photoSelectedList.size() > 1&&(photoSelectedList.size()-1)<=10){
					PostbarPhotoManager.instance().syncSelectedPhotoItems();
					Intent intent = new Intent();
					// Result 100002 tells the caller that the selection was synced.
					PhotoActivity.this.setResult(100002, intent);
					PhotoActivity.this.finish();
				}else if(photoSelectedList.size() == 1)
					UIUtils.showToast(PhotoActivity.this, "请选择图片..");
				break;

			default:
				break;
			}

		}

	}

	class PicItemClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// This is the Integer position set in getView.
			int index=(Integer)v.getTag();
			Intent intent=new Intent(PhotoActivity.this,FyzbPostbarSelectPicViewActivity.class);
			intent.putExtra("index", index);
		    intent.putExtra("album", album);
		    // Sends the whole album together with the tapped index.
		    PhotoActivity.this.startActivityForResult(intent, 10003);
		}
		
	}
	
	class PicCheckBoxClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			PhotoItem item=(PhotoItem)v.getTag();
			// Toggles the photo. Adding works only while fewer than 10 are chosen: at 10 chosen
			// (size 11), 11 - 1 = 10 is not below 10, so the toast shows instead.
			if (photoSelectedList.contains(item)) {
				PostbarPhotoManager.instance().removeTemSelectedPhotoItem(item);
			} else {
				if((photoSelectedList.size()-1)<10){
					PostbarPhotoManager.instance().addTemSelectedPhotoItem(item);
				}else{
					UIUtils.showToast(PhotoActivity.this.getApplicationContext(), "最多只能上传10张照片哦..");
				}
			}
			adapter.notifyDataSetChanged();
			// Re-fetches the list so that the grid's contains checks and the strip both see the
			// change.
			updateHListView();
		}}
	
	private static class HLHolder {

		ImageView iv;

		public HLHolder(View view) {

			iv = (ImageView) view.findViewById(R.id.choosed_photo);

		}

	}

	/**
	 * Reads photoSelectedList through the field, so after updateHListView reassigns it, notifying
	 * is enough to show the new list.
	 */
	class HListViewAdapter extends BaseAdapter {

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

			HLHolder holder = null;
			if (convertView == null) {
				convertView = (LinearLayout) LayoutInflater.from(
						PhotoActivity.this).inflate(
						R.layout.postbar_new_topic_choosed_photo_item, null);
				holder = new HLHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HLHolder) convertView.getTag();
			}
			
			// An entry that reports isDefault gets the placeholder background and no bitmap; other
			// entries clear the background and show the thumbnail from the manager.
			if(photoSelectedList.get(position).isDefault()){
				holder.iv.setBackgroundResource(R.drawable.postbar_photo_default_bg);
				holder.iv.setImageBitmap(null);
			}else{
				holder.iv.setBackgroundResource(0);
				holder.iv.setImageBitmap(PostbarPhotoManager.instance().getThumbnailByPhotoItem(
						photoSelectedList.get(position)));
			}

			
			
			return convertView;
		}

	}
}
