/*
 * Keeps the list of gamble categories. The constructor loads it from a string cached in shared
 * preferences, and update replaces it with JSON fetched over HTTP. Both paths go through
 * parsejson, which swaps in a new list only if the whole array parses, so bad input leaves the
 * previous list in place. getGambleClassify falls back to three built-in categories when nothing
 * has loaded and returns a shallow copy of the list.
 */
package com.gallano.gamble;

import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public
class GambleClassifyManager {

  private ArrayList<GambleClassify> classifies;

  public GambleClassifyManager() {
    String ret = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(),"gamble","key_gamble_classify","");

    parsejson(ret);
  }

  public void update() {
    String ret = HttpUtil.getRequestStrive("http://control.gm.example/gamble//util/typeconf",null);
    parsejson(ret);
  }

  private void parsejson(String ret) {
    if(!StringUtils.isEmpty(ret)) {
      JSONArray jsonArray;
      try {
        jsonArray = new JSONArray(ret);
      }
      catch (Exception e) {
        return;
      }
      try {
        ArrayList<GambleClassify> classifies1 = new ArrayList<>();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
          classifies1.add(GambleClassify.parseJson(jsonArray.getJSONObject(i)));
        }
        // The new list is built outside the lock, and only the reference assignment is guarded.
        synchronized (this) {
          this.classifies = classifies1;
        }
      }
      catch (Exception e) {

      }
    }
  }

  public ArrayList<GambleClassify> getGambleClassify() {
    Object lockObj = this;
    if(classifies == null) {
      ArrayList<GambleClassify> gambleClassifies = new ArrayList<>();
      GambleClassify gambleClassify  = new GambleClassify("all","推荐");
      gambleClassifies.add(gambleClassify);
      gambleClassify = new GambleClassify("basketball","篮球");
      gambleClassifies.add(gambleClassify);
      gambleClassify = new GambleClassify("football","足球");
      gambleClassifies.add(gambleClassify);
      synchronized (lockObj) {
        // Checked again under the lock so that a list set by parsejson in the meantime is not
        // overwritten by the defaults.
        if (this.classifies == null) {
          this.classifies = gambleClassifies;
        }
      }
    }

    return (ArrayList<GambleClassify>) classifies.clone();
  }
}
