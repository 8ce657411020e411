/*
 * Full-screen preview of an album's photos in a ViewPager, where the user can mark or unmark the
 * photo on screen for a post. onCreate turns each photo's path into a file URI for the pager and
 * builds a horizontal strip of the picked photos. The strip's list always ends with one
 * placeholder PhotoItem. Toggling the flag edits PostbarPhotoManager's temporary selection, and
 * updateHListView then reloads the list and appends the placeholder again. The OK button syncs the
 * selection and finishes with result code 100003, while back clears the temporary selection.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallano.postbar.PostbarPhotoManager;
import com.gallano.postbar.photo.PhotoAlbum;
import com.gallano.postbar.photo.PhotoItem;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoView;

public class FyzbPostbarSelectPicViewActivity extends Activity {

	private Button fyzb_title_btn_left ;
	private TextView selected_ok_btn ;
	private ViewPager mViewPager;
	private HListView hlv_selected_photo ;
    private ImageView selected_flag ;
	/**
	 * Page the pager is showing; the flag toggle and the check mark read it.
	 */
	private int currentIndex = 0;
	private ClickListener clickListener ;
	private HListViewAdapter hListViewAdapter ;
    private PhotoItem defaultPhoto ;
    /**
     * Picked photos plus the trailing placeholder, so the real count is always size() - 1.
     */
    private List<PhotoItem> photoSelectedList ;
	private String[] urls ;
	private int index ;
	private PhotoAlbum album ;
	/**
	 * Album photos in pager order; urls holds the URI string for the same index.
	 */
	private List<PhotoItem> list = new ArrayList<PhotoItem>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postbar_layout_selected_pic_view);
		// The album extra is cast with no null check, so the caller must always supply it.
		album = (PhotoAlbum) getIntent().getExtras().get("album");
		index = getIntent().getIntExtra("index", 0);
		currentIndex = index ;

		list = album.getBitList();
		urls = new String[list.size()] ;
		for (int i = 0; i < list.size(); i++) {
			File file = new File(list.get(i).getPath());
			Uri uri = Uri.fromFile(file);
			urls[i] = uri.toString() ;
		}

        // This first list comes from the committed selection, but updateHListView below replaces
        // it with the temporary selection.
        photoSelectedList = PostbarPhotoManager.instance().getSelectedPhotoItems();
		defaultPhoto = new PhotoItem();
		photoSelectedList.add(defaultPhoto);

        clickListener = new ClickListener();
        selected_flag = (ImageView)findViewById(R.id.selected_flag);
		fyzb_title_btn_left = (Button)findViewById(R.id.fyzb_title_btn_left);
		selected_ok_btn = (TextView)findViewById(R.id.selected_ok_btn);
		hlv_selected_photo = (HListView)findViewById(R.id.hlv_selected_photo);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		fyzb_title_btn_left.setOnClickListener(clickListener);
		selected_ok_btn.setOnClickListener(clickListener);
		selected_flag.setOnClickListener(clickListener);
		hListViewAdapter = new HListViewAdapter();
		hlv_selected_photo.setAdapter(hListViewAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				  // Store the page first, because the flag handler reads currentIndex when it is
				  // tapped later.
				  currentIndex = pos ;
                selected_flag.setImageResource( photoSelectedList.contains(list.get(currentIndex)) ? R.drawable.postbar_pic_selected : R.drawable.postbar_pic_normal );
			}

			@Override
			public void onPageScrolled(int pos, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int pos) {

			}
		});

		mViewPager.setAdapter(new SamplePagerAdapter(urls));
		// Passing false jumps straight to the requested photo without a scroll animation.
		mViewPager.setCurrentItem(index,false);

		updateHListView();
		// Guards list.get, because an index extra past the album's end would otherwise throw.
		if (currentIndex < list.size()) {
			selected_flag.setImageResource( photoSelectedList.contains(list.get(currentIndex)) ? R.drawable.postbar_pic_selected : R.drawable.postbar_pic_normal );
		}
	}

	@Override
	public void onBackPressed() {
        // Clearing before finishing drops any toggles the user did not confirm with the OK button.
        PostbarPhotoManager.instance().clearTemSelectedPhotoItems();
		super.onBackPressed();
	}

	class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
            switch (v.getId()){
	            case R.id.fyzb_title_btn_left:
		            onBackPressed();
                    break;
                case R.id.selected_ok_btn:
                    // Accepts 1 to 10 real photos; for example, 3 picked photos give a list size
                    // of 4, and 4 - 1 = 3 falls in range.
                    if(   photoSelectedList.size() > 1 && photoSelectedList.size()-1 <= 10){
	                    PostbarPhotoManager.instance().syncSelectedPhotoItems();
	                    Intent intent = new Intent();
	                    FyzbPostbarSelectPicViewActivity.this.setResult(100003, intent);
	                    finish();
                    }else if( photoSelectedList.size() == 1 ){
	                    UIUtils.showToast(FyzbPostbarSelectPicViewActivity.this,"请选择图片..");
                    }
                    break;
                case R.id.selected_flag:
                    // photoSelectedList holds the state from the last refresh, so updateHListView
                    // must run after each toggle to keep this test current.
                    if(photoSelectedList.contains(list.get(currentIndex))){
	                    PostbarPhotoManager.instance().removeTemSelectedPhotoItem(list.get(currentIndex));
	                    selected_flag.setImageResource( R.drawable.postbar_pic_normal );
                    }else{
	                    PostbarPhotoManager.instance().addTemSelectedPhotoItem(list.get(currentIndex));
	                    selected_flag.setImageResource( R.drawable.postbar_pic_selected );
                    }
                    hListViewAdapter.notifyDataSetChanged();
                    updateHListView();
                    break;
            }
		}
	}
	/**
	 * 更新水平ListView
	 */
	private void updateHListView() {
        // The list is reloaded from the manager each time and the placeholder is appended to the
        // new list, so it never appears twice.
        photoSelectedList = PostbarPhotoManager.instance().getTemSelectedPhotoItems();
		photoSelectedList.add(defaultPhoto);
		selected_ok_btn.setBackgroundResource( photoSelectedList.size()>1 ? R.drawable.postbar_selected_pic_ok_btn :  R.drawable.postbar_ok_btn_no_pic);
		// The label shows the real count; 2 photos give a list size of 3 and the text "完成\n2/10".
		selected_ok_btn.setText("完成\n"+(photoSelectedList.size() - 1)+"/10");
		hListViewAdapter.notifyDataSetChanged();
        // Scrolls to the end of the strip so that the placeholder and the newest pick stay in
        // view.
        hlv_selected_photo.smoothScrollToPosition(photoSelectedList.size());
	}
	/**
	 * 水平ListView adapter
	 *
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

		/**
		 * Reuses recycled rows through the HLHolder tag. A placeholder row shows only its
		 * background, and a photo row clears that background and shows the manager's thumbnail.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HLHolder holder;

			if (convertView == null) {
				convertView = (LinearLayout)LayoutInflater.from(FyzbPostbarSelectPicViewActivity.this).inflate(R.layout.postbar_new_topic_choosed_photo_item, null);
				holder = new HLHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HLHolder) convertView.getTag();
			}
			if (photoSelectedList.get(position).isDefault()) {
				holder.iv.setBackgroundResource(R.drawable.postbar_photo_default_bg);
				holder.iv.setImageBitmap(null);
			} else {
				holder.iv.setBackgroundResource(0);
				holder.iv.setImageBitmap(PostbarPhotoManager.instance().getThumbnailByPhotoItem(photoSelectedList.get(position)));
			}
			return convertView;
		}

	}
	class SamplePagerAdapter extends PagerAdapter {
		private String[] urls ;
		public SamplePagerAdapter( String[] urls) {
			this.urls = urls ;
		}
		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View v = null;
			// The pager's views are built from list, while urls is used only to load images that
			// are not GIFs.
			File file = new File(list.get(position).getPath());
			// The file extension chooses the view: GIF files get an animated GifImageView, and
			// other files get a PhotoView with zoom turned off.
			if(file.getName().endsWith(".gif") || file.getName().endsWith(".GIF")){
				  GifImageView picView = new GifImageView(container.getContext());
				GifDrawable aDrawable = null ;
				try {
					// If the GIF cannot be opened, the IOException is swallowed and the view is
					// added with a null drawable.
					aDrawable = new GifDrawable(list.get(position).getPath());
				} catch (IOException e) {
				}
				picView.setImageDrawable(aDrawable);
				v = picView ;
				container.addView(v,  ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}else{
				PhotoView photoView = new PhotoView(container.getContext());
				photoView.setZoomable(false);
				v = photoView ;
				ImageLoader.getInstance().displayImage(urls[position], photoView, ImageLoaderUtil.getDisplayPicImageOptions());
				container.addView(v,  ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
            // The view itself is returned as the page key, which isViewFromObject depends on.
            return v ;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// A GIF page releases its GifDrawable after the page is removed, so that pages
			// scrolled off screen do not keep their decoded frames.
			if (object instanceof GifImageView && ((GifImageView) object).getDrawable() instanceof GifDrawable) {
				((GifDrawable) ((GifImageView) object).getDrawable()).recycle();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}
	private static class HLHolder {
		ImageView iv;
		public HLHolder(View root) {
			this.iv = (ImageView)root.findViewById(R.id.choosed_photo);
		}
	}
}
