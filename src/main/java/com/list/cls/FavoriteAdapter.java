/*
 * Feeds a list of favourite products to a list view, binding each product's image, name, online
 * text and programme text into a recycled row. Items are added with addItem or addItemList and
 * removed with clearList; none of these notify the view, so the caller has to refresh it. Clicks
 * reach an activity through an optional ChoiceObserver: MyOnClickListener stores the channel id
 * and name in FavoriteActivity's static fields before it calls notifyActivity, and the observer
 * reads them from there.
 */
package com.list.cls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.anenativeapp.FavoriteActivity;
import com.app.anenativeapp.FyzbMainActivity;
import com.base.ImageLoaderUtil;
import com.impl.ChoiceObserver;
import com.log.LogOut;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

  /**
   * Public and also returned by getAdapterList, so outside code can change the items directly; the
   * adapter reads this list on every getCount and getView call.
   */
  public List<Product> list = null;
  private LayoutInflater inflater = null;

  private DisplayImageOptions ops;

  private ChoiceObserver ob;

  /**
   * 构造方法
   * 
   * @param context 上下文
   * 
   */
  public FavoriteAdapter(Context context) {

    list = new ArrayList<Product>();
    inflater = LayoutInflater.from(context);
    // Fetched once and reused for every image load.
    ops = ImageLoaderUtil.getDisplayImageOptions();
    ob = null;
  }

  public void setObserver(ChoiceObserver ob) {
    this.ob = ob;
  }

  public void notifyActivity() {
    // With no observer set, the selection is dropped silently.
    if (ob != null) {
      ob.onItemSelected();
    }
  }

  /**
   * 添加一项
   * 
   * @param productItem 产品
   */
  public void addItem(Product productItem) {
    list.add(productItem);
  }

  /**
   * 添加列表项
   * 
   * @param list 产品列表
   */
  public void addItemList(List<Product> list) {
    this.list.addAll(list);
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Product getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public void clearList() {
    list.clear();
  }

  public List<Product> getAdapterList() {
    return list;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    // Read before the row is bound, so a position outside the list throws here.
    final Product product = list.get(position);


    if (convertView == null) {
      LogOut.log("FavoriteAdapter", "convertView == null");
      // Passing the parent with attachToRoot false lets the row take the parent's layout params
      // without being added to it.
      convertView = inflater.inflate(FyzbMainActivity.freContext.getResourceId("layout.layout_favorite_item"),
          parent, false);
      viewHolder = new ViewHolder();
      viewHolder.productImg =
          (ImageView) convertView.findViewById(FyzbMainActivity.freContext.getResourceId("id.productImage"));
      viewHolder.productName =
          (TextView) convertView.findViewById(FyzbMainActivity.freContext.getResourceId("id.productName"));
      viewHolder.online = (TextView) convertView.findViewById(FyzbMainActivity.freContext.getResourceId("id.online"));
      viewHolder.prog = (TextView) convertView.findViewById(FyzbMainActivity.freContext.getResourceId("id.prog"));
      
      convertView.setTag(viewHolder);
    } else {
      LogOut.log("FavoriteAdapter", "convertView != null");
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // Runs on every bind, recycled or not, so the ImageView always gets this product's path.
    ImageLoader.getInstance().displayImage(product.getProductImgPath(), viewHolder.productImg, ops);

    String name = product.getProductName();
    viewHolder.productName.setText(name);

    String online = product.getOnline();
    viewHolder.online.setText(online);

    String prog = product.getProg();
    viewHolder.prog.setText(prog);

    convertView.invalidate();

    return convertView;
  }

  static class ViewHolder {
    ImageView productImg = null;
    TextView productName = null;
    TextView online = null;
    TextView prog = null;
  }

  class MyOnClickListener implements View.OnClickListener {
    String cid;
    String cname;

    public MyOnClickListener(String cid, String cname) {
      this.cid = cid;
      this.cname = cname;
    }

    @Override
    public void onClick(View v) {
      LogOut.log("FavoriteAdapter", "onclick " + cid + " " + cname);
      FavoriteActivity.delCid = cid;
      FavoriteActivity.delCname = cname;
      notifyActivity();
    }

  }
}
