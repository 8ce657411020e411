/*
 * Holds a championship configuration parsed from a JSON string: a description, a list of items,
 * two flags and a result code. parseJson starts with ret at RESULT_REQUEST_ERROR and sets
 * RESULT_SUCCESS only after both "desc" and "config" parse. The "hasChampion" and "hasBet" keys
 * are optional and stay false when missing.
 */
package com.gallano.gamble;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GambleChampionshipConfig {
  public static final int RESULT_REQUEST_ERROR = 1;
  public static final int RESULT_SUCCESS = 0;
  /**
   * Starts at 1, which equals RESULT_REQUEST_ERROR, so a fresh instance reads as failed until ret
   * is set.
   */
  private int ret = 1;

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  private String desc;
  private ArrayList<GambleChampionshipConfigItem> config;
  private boolean hasChampion = false;//是否有过冠军

  private boolean hasBet = false;//是否有竞猜记录

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public ArrayList<GambleChampionshipConfigItem> getConfig() {
    return config;
  }

  public void setConfig(ArrayList<GambleChampionshipConfigItem> config) {
    this.config = config;
  }

  public boolean isHasChampion() {
    return hasChampion;
  }

  public void setHasChampion(boolean hasChampion) {
    this.hasChampion = hasChampion;
  }

  public boolean isHasBet() {
    return hasBet;
  }

  public void setHasBet(boolean hasBet) {
    this.hasBet = hasBet;
  }

  static public GambleChampionshipConfig parseJson(String result) {

    GambleChampionshipConfig gambleChampionshipConfig = new GambleChampionshipConfig();
    gambleChampionshipConfig.setRet(RESULT_REQUEST_ERROR);

    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(result);
    }
    catch (Exception e) {
      return gambleChampionshipConfig;
    }
    //解析desc
    try {
      gambleChampionshipConfig.setDesc(jsonObject.getString("desc"));

      //解析Config
      JSONArray jsonArray = jsonObject.getJSONArray("config");

      ArrayList<GambleChampionshipConfigItem> con = new ArrayList<>();
      int len = jsonArray.length();
      // If any element fails to parse, the catch below returns at once. config then stays null and
      // ret keeps the error code, even though desc may already be set.
      for (int i = 0 ; i < len ; i++) {
        con.add(GambleChampionshipConfigItem.parseJson(jsonArray.getJSONObject(i)));
      }
      gambleChampionshipConfig.setConfig(con);
    }
    catch (Exception e) {
      return gambleChampionshipConfig;
    }

    //其它是可能没有的，要捕获异常
    try {
      // A missing or non-boolean "hasChampion" is swallowed and keeps the default false; it does
      // not affect ret.
      boolean hasChampion = jsonObject.getBoolean("hasChampion");
      gambleChampionshipConfig.setHasChampion(hasChampion);
    }
    catch (Exception e) {
    }

    //其它是可能没有的，要捕获异常
    try {
      boolean hasBet = jsonObject.getBoolean("hasBet");
      gambleChampionshipConfig.setHasBet(hasBet);
    }
    catch (Exception e) {
    }
    gambleChampionshipConfig.setRet(RESULT_SUCCESS);
    return gambleChampionshipConfig;
  }
}
