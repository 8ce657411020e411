/*
 * Holds the outcome of joining a championship: a result code and the money left afterward.
 * parseJson needs both "ret" and "money". If either is missing, or the string is not a JSON
 * object, it returns null rather than a partial instance.
 */
package com.gallano.gamble;

import org.json.JSONObject;

public class GambleJoinChampionshipResult {
  //请求失败
  public static final int RESULT_REQUEST_ERROR = 1;
  public static final int RESULT_SUCCESS = 0;
  //金币不够
  public static final int RESULT_MONEY_NOT_ENOUGH = -4;
  public static final int RESULT_MONEY_NOT_EXIST = -6;

  //是否成功
  private int ret = 1;

  //参与后的金币数
  private int money = 0;

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  public int getMoney() {
    return money;
  }

  public void setMoney(int money) {
    this.money = money;
  }

  static public GambleJoinChampionshipResult parseJson(String result) {
    GambleJoinChampionshipResult gambleJoinChampionshipResult = new GambleJoinChampionshipResult();

    try {
      JSONObject jsonObject = new JSONObject(result);
      gambleJoinChampionshipResult.setRet(jsonObject.getInt("ret"));
      gambleJoinChampionshipResult.setMoney(jsonObject.getInt("money"));
    }
    catch (Exception e) {
      return null;
    }
    return gambleJoinChampionshipResult;
  }
}
