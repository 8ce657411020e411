/*
 * Describes the ticket reward tiers: a win count, a description and a list of options. Each option
 * pairs a gold threshold with tickets and a claimed flag. parseJson returns null for input that is
 * not a JSON object and fills each field on its own. canGet then decides from win and options
 * whether any tier can be claimed.
 */
package com.gallano.gamble;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GambleGetTicketsState {
  public static int RESULT_REQUEST_ERROR = -1234;
  public static int RESULT_REQUEST_SUCCESS = 0;

  private String desc = "";

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  private int win;

  public int getWin() {
    return win;
  }

  public void setWin(int win) {
    this.win = win;
  }

  private ArrayList<GambleGetTicketsStateItem> options;

  public ArrayList<GambleGetTicketsStateItem> getOptions() {
    return options;
  }

  public void setOptions(ArrayList<GambleGetTicketsStateItem> options) {
    this.options = options;
  }

  static public GambleGetTicketsState parseJson(String result) {

    GambleGetTicketsState gambleGetMoneyResult = null;

    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(result);
    }
    catch (Exception e) {
      return gambleGetMoneyResult;
    }

    gambleGetMoneyResult = new GambleGetTicketsState();

    try {
      gambleGetMoneyResult.setWin(jsonObject.getInt("win"));
    }
    catch (Exception e) {
    }

    try {
      gambleGetMoneyResult.setDesc(jsonObject.getString("desc"));
    }
    catch (Exception e) {
      // A missing description is reset to an empty string, so parsed states carry "" rather than
      // null.
      gambleGetMoneyResult.setDesc("");
    }

    try {
      JSONArray jsonArray = jsonObject.getJSONArray("options");

      ArrayList<GambleGetTicketsStateItem> options = new ArrayList<>();
      int len = jsonArray.length();
      for (int i = 0 ; i < len ; i++) {
        options.add(GambleGetTicketsStateItem.parseJson(jsonArray.getJSONObject(i)));
      }
      gambleGetMoneyResult.setOptions(options);
    }
    catch (Exception e) {
    }
    return gambleGetMoneyResult;
  }

  /**
   * Walks options in list order and returns false at the first tier whose gold exceeds win, so
   * tiers are expected in ascending gold. Example: win 50 with tiers 10 (claimed), 30 (unclaimed),
   * 80 gives true at 30. Tiers 80, 30 give false at once. Null options gives false.
   */
  public boolean canGet() {
    // 如果其中一个序号为非领取的，那么就应该提示可以领取
    if (options != null) {
      int len = options.size();
      int winNum = getWin();
      for (int i = 0; i < len; i++) {

        // 如果发现有金币数不大于winNum且未领取的，那么就会提示可以领取
        if (options.get(i).getGold() <= winNum) {
          if (!options.get(i).isAlreadyGet()) {
            return true;
          }
        } else {
          return false;
        }


      }
    }
    return false;
  }
}
