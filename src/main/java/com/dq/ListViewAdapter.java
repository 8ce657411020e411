/*
 * Builds an expandable list whose group rows are text headers and whose child rows each hold a
 * two-column grid of channel names. Group headers and counts come from the treeNodes list, while
 * the grid cells and click data are read from DaquanActivity.jarr at the same group index, so the
 * two sources must stay aligned. A tap on a grid cell stores a ChannelInfo built from that cell's
 * JSON and then tells the registered ChoiceObserver.
 */
package com.dq;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.app.anenativeapp.DaquanActivity;
import com.app.anenativeapp.FyzbMainActivity;
import com.impl.ChoiceObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于构建二级菜单 ，二级菜单为GridView格式
 * 
 */

public class ListViewAdapter extends BaseExpandableListAdapter {
	/**
	 * PaddingLeft is added to the per-instance myPaddingLeft for group headers, and ItemHeight is
	 * the fixed row height set in getTextView.
	 */
	public static final int PaddingLeft = 36;
	public static final int ItemHeight = 48;
	private int myPaddingLeft = 0;
	/**
	 * One TreeNode per group, where the list index is the group position used by getGroup,
	 * getGroupCount and getChildrenCount.
	 */
	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();
	private Context parentContext;
	private MyGridView toolbarGrid;
	private LayoutInflater layoutInflater;
	private ChoiceObserver ob;
	/**
	 * The parent's toString() is the header text, and the size of childs sets how many child rows
	 * the group has.
	 */
	public static class TreeNode {
		public Object parent;
		public List<Object> childs = new ArrayList<Object>();
	}

	/*
	 * 最简单的构造函数
	 */
	public ListViewAdapter(Context view, int myPaddingLeft) {
		parentContext = view;
		this.myPaddingLeft = myPaddingLeft;
	}

	public void setObserver(ChoiceObserver ob) {
		this.ob = ob;
	}

	/**
	 * Does nothing until setObserver has supplied an observer.
	 */
	public void notifyActivity() {
		if (ob != null) {
			ob.onItemSelected();
		}
	}

	public List<TreeNode> GetTreeNode() {
		return treeNodes;
	}

	/**
	 * Replaces the list reference without notifying the list view, so callers must refresh it
	 * themselves.
	 */
	public void UpdateTreeNode(List<TreeNode> nodes) {
		treeNodes = nodes;
	}

	/**
	 * Clears the current list in place, which is the caller's own list if it was handed in through
	 * UpdateTreeNode.
	 */
	public void RemoveAll() {
		treeNodes.clear();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which hasStableIds reports as stable.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	public static TextView getTextView(Context context) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ItemHeight);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setBackgroundColor(0xffe2e2e2);
		return textView;
	}

	/**
	 * 二级菜单的显示主函数
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflates a fresh layout on every call and never reuses convertView; the grid's contents
		// depend only on groupPosition, so every child row of a group shows the same grid.
		Log.i("myTest", "groupPosition:" + groupPosition);
		MyOnItemClickListener onItemClickListener = new MyOnItemClickListener(
				groupPosition);
		// 获取Service，通过layoutInflater填充
		layoutInflater = (LayoutInflater) parentContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.i("myTest", "getSystemService");
		// 设置填充的布局
		View view = layoutInflater.inflate(FyzbMainActivity.freContext
				.getResourceId( "layout.view"), null);
		Log.i("myTest", "inflate");
		// 获取GridView对象
		toolbarGrid = (MyGridView) view
				.findViewById( FyzbMainActivity.freContext.getResourceId("id.GridView_toolbar"));
		Log.i("myTest", "findViewById");
		// 显示两列
		toolbarGrid.setNumColumns(2);
		// 设置为中心
		toolbarGrid.setGravity( Gravity.CENTER);
		// 填入每组（大项目类型）的值
		toolbarGrid.setAdapter(getMenuAdapter(DaquanActivity.jarr[groupPosition]));

		// 设置按钮的点击事件

		toolbarGrid.setOnItemClickListener(onItemClickListener);
		Log.i("myTest", "groupPosition over");
		return view;
	}

	/**
	 * 实现onItemClick虚函数，实现按钮点击事件
	 * 
	 */
	class MyOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		/**
		 * Group index captured when the child view was built, used with the clicked cell position
		 * to index DaquanActivity.jarr.
		 */
		int group;

		public MyOnItemClickListener(int group) {
			this.group = group;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// The position lines up with jarr because getMenuAdapter adds one cell per
				// non-null entry from index 0; if either key is missing the exception skips
				// notifyActivity.
				DaquanActivity.setSelectedChinfo(new ChannelInfo(
						DaquanActivity.jarr[group][position]
								.getString("playerCode"),
						DaquanActivity.jarr[group][position].getString("name")));
				notifyActivity();
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/*
	 * 一级目录的显示
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView = getTextView(parentContext);
		textView.setText(getGroup(groupPosition).toString());
		// With myPaddingLeft 10 the header text starts 10 + 36 = 46 pixels from the left.
		textView.setPadding(myPaddingLeft + PaddingLeft, 0, 0, 0);// 设置离左边“间距”
		textView.setTextSize(24);
		textView.setBackgroundColor( 0xffe2e2e2);
		return textView;
	}

	// 返回一级目录的ID
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.treeNodes.get(groupPosition).parent;
	}

	// 返回父母的数量大小
	@Override
	public int getGroupCount() {
		return this.treeNodes.size();
	}

	/**
	 * @param jArray
	 *            每组的所有信息
	 */
	private SimpleAdapter getMenuAdapter(JSONObject[] jArray) {
		Log.i("myTest", "SimpleAdapter");
		// 用于生成显示的MAP数据
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// Stops at the first null entry, so for entries a, b, null, c only a and b become cells.
		for (int i = 0; i < jArray.length; i++) {
			if (jArray[i] == null) {
				break;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			// On a missing name the map is still added without itemText, keeping later cells at
			// their jarr index.
			try {
				map.put("itemText", jArray[i].getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data.add(map);
		}
		Log.i("myTest", "SimpleAdapter");
		// Binds each map's itemText value to the item_text view of the item_menu layout.
		SimpleAdapter simperAdapter = new SimpleAdapter(parentContext, data,
				FyzbMainActivity.freContext.getResourceId( "layout.item_menu"),
				new String[] { "itemText"}, new int[] { FyzbMainActivity.freContext
						.getResourceId( "id.item_text")});

		Log.i("myTest", "SimpleAdapter over");
		return simperAdapter;
	}

}
