/*
 * Shows a grid of channel labels built from an array of JSON objects, one cell per element, with
 * the text taken from "name" and the colour from "status". setList must run before any cell is
 * built, because it stores the array and also creates the inflater that getView uses; until then
 * getCount reports zero. Cells are recycled through a holder stored in the view tag.
 */
package com.dq;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.anenativeapp.FyzbMainActivity;
import com.log.LogOut;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelGridAdapter extends BaseAdapter { 
  private Context context;  
  
  private LayoutInflater mInflater;
  
  /**
   * Holds the label and the colours it had when first inflated, so a recycled cell can get its own
   * colour back after being greyed.
   */
  private class GridHoler{  
    TextView channelName;
    ColorStateList defaultColors;
  }  
  
  private JSONObject[] list;
  
  public ChannelGridAdapter(Context c){
    context = c;
  }
  
  public void setList(JSONObject[] list){
    this.list = list;
    mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  @Override
  public int getCount() {
    return list==null?0:list.length;
  }

  @Override
  public Object getItem(int position) {
	  LogOut.log("ChannelGridAdapter", "getItem");
    return list[position];       
  }

  @Override
  public long getItemId(int id) { 
    return id;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) { 
    GridHoler holder;
    if (convertView == null) {  
      convertView = mInflater.inflate(FyzbMainActivity.freContext.getResourceId("layout.layout_daquan_item"), null);
      holder = new GridHoler();  
      holder.channelName = (TextView) convertView.findViewById(FyzbMainActivity.freContext.getResourceId("id.channelItem"));  
      holder.defaultColors = holder.channelName.getTextColors();
      convertView.setTag(holder);
    }else{  
        holder = (GridHoler) convertView.getTag();  
    }  
    // A missing "name" key leaves cn empty, and then the label text is cleared.
    String cn = "";
    try {
      cn = list[position].getString("name");
    } catch (JSONException e) {
    }
    
    if(!cn.equals("")){
      holder.channelName.setText(cn);    
    }else{
      holder.channelName.setText("");
    }
    
    String status = "";
    try {
      // A missing "status" key leaves status empty, so that channel is greyed as well.
      status = list[position].getString("status");
    } catch (JSONException e) {
    } 
    // channels that are not "good" are shown greyed out
    if(!status.equals("good")){
      holder.channelName.setTextColor(Color.GRAY);
    }else{
      // Both branches set a colour because a recycled cell may still be grey from an earlier
      // position.
      holder.channelName.setTextColor(holder.defaultColors);
    }    
    return convertView;  
  }  

}
