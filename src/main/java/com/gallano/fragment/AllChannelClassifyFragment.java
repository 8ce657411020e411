/*
 * Shows the primary channel categories in a grid topped by a search header. onCreateView builds
 * the views, then showClassifyField shows either a loading indicator or the grid, depending on
 * whether the category manager has data yet. Tapping a grid cell opens search, a category screen
 * or the older category screen. The adapter and click listener both read the shared categoryList
 * field, which showClassifyField refreshes before installing them.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.activity.AllChannelCategoryActivity;
import com.gallano.activity.FyzbSearchResultActivity;
import com.gallano.activity.OldAllChannelCategoryActivity;
import com.gallano.channel.ChannelHelper;
import com.gallano.channel.PrimaryCategory;
import com.gallano.ui.HeaderGridView;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AllChannelClassifyFragment extends FyzbBaseFragment {
	public static final String KEY_TYPE = "CHANNEL_TYPE";
	public static final String KEY_NAME = "CHANNEL_NAME";
	/**
	 * Stores the name and type in the arguments under KEY_NAME and KEY_TYPE.
	 */
	public static AllChannelClassifyFragment newInstance(String channelName,
			int channelType) {
		LogOut.d("ChannelFragment newInstance");
		AllChannelClassifyFragment fragment = new AllChannelClassifyFragment();
		Bundle args = new Bundle();
		args.putString(AllChannelClassifyFragment.KEY_NAME, channelName);
		args.putInt(AllChannelClassifyFragment.KEY_TYPE, channelType);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * The caller's bundle becomes the fragment arguments as is.
	 */
	public static AllChannelClassifyFragment newInstance(Bundle bundle) {
		LogOut.d("ChannelFragment newInstance");
		AllChannelClassifyFragment fragment = new AllChannelClassifyFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	protected HeaderGridView contentView;
	protected View loadingView;
	private ArrayList<PrimaryCategory> categoryList = new ArrayList<PrimaryCategory>();
	private LayoutInflater inflater;
	private View searchTitleView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.layout_all_channel_classify,container, false);
			loadingView = view.findViewById(R.id.loading_view);
			contentView = (HeaderGridView) view.findViewById(R.id.all_channel_classify);
			// The search header is inflated with the container only for layout params, not
			// attached, and goes into the grid as a header view; the adapter is set later in
			// showClassifyField.
			searchTitleView = inflater.inflate(R.layout.view_allchannelclassify_search, container, false);
			contentView.addHeaderView(searchTitleView);
			categoryList = ChannelHelper.getCategoryManager().getPrimaryCategory();
		showClassifyField();
		return view;
	}
	
	/**
	 * Can be called again to refresh. Each call re-reads the category list and installs a new
	 * click listener and a new adapter over it.
	 */
	public void showClassifyField(){
		
		categoryList = ChannelHelper.getCategoryManager().getPrimaryCategory();
		// A null list means categories are not available, so only the loading view shows; an empty
		// list still shows the grid, just with no cells.
		if (categoryList == null) {
			loadingView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}else {
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			
			contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// An item id of -1 opens search; any other id is used as an index into
					// categoryList.
					if (id == -1) {
						getActivity().startActivity(new Intent(getActivity(), FyzbSearchResultActivity.class));
					}else{
						// a category id of "-1" opens the old category screen
						if (StringUtils.notEquals("-1", categoryList.get((int)id).getId())) {
											// Passes the list index as the order extra, next to
											// the category's name, id and secondary-category flag.
											Intent intent = new Intent(getActivity(),AllChannelCategoryActivity.class);
											intent.putExtra("title",categoryList.get((int)id).getName());
											intent.putExtra("id",categoryList.get((int)id).getId());
											intent.putExtra("hasSecondary",categoryList.get((int)id).hasSecondaryCategories());
											intent.putExtra("order", (int)id);
											getActivity().startActivity(intent);
					}else {
							Intent intent = new Intent(getActivity(),OldAllChannelCategoryActivity.class);
							intent.putExtra("title",categoryList.get((int)id).getName());
							getActivity().startActivity(intent);
					}
				}
				}
				});	
				AllClassifyAdappter adapter = new AllClassifyAdappter();
				contentView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
	}
	
	private class GridItemHolder {
		ImageView classifyIcon;
		TextView classifyName;
		RelativeLayout item_content;
		public GridItemHolder(View view) {
			classifyIcon = (ImageView) view.findViewById(R.id.classify_icon);
			classifyName = (TextView) view.findViewById(R.id.classify_name);
			item_content = (RelativeLayout) view.findViewById(R.id.item_content);
		}
	}
	
	/**
	 * The constructor sets the fragment's shared inflater from the activity, so the adapter must
	 * be built while the fragment is attached.
	 */
	class AllClassifyAdappter extends BaseAdapter {
		public  AllClassifyAdappter(){
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return categoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return categoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id equals the position, which is what the click listener indexes categoryList
			// with.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is not reused.
			View view = inflater.inflate(R.layout.all_channel_classify_item,null);
			GridItemHolder holder = new GridItemHolder(view);
			//定义item的宽
			int width = getActivity().getWindowManager().getDefaultDisplay().getWidth()/3;
			
			PrimaryCategory pc = categoryList.get(position);
			
			holder.classifyName.setText(pc.getName());

			ImageLoader.getInstance().displayImage(pc.getIcon(),holder.classifyIcon, ImageLoaderUtil.getDisplayPicImageOptions());
			
			// Cell height is a third of the display width, e.g. 360 px on a 1080 px wide screen,
			// while the width fills the column.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width);
			holder.item_content.setLayoutParams(params);
			
			return view;
		}
	}
}
