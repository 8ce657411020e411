/*
 * Holds the result of a claim request: the result code, the amount claimed, the new balance and an
 * award flag. parseJson returns null if the string is not a JSON object. Otherwise it reads each
 * key on its own and skips missing ones.
 */
package com.gallano.gamble;

import org.json.JSONObject;

public class GambleGetMoneyResult {

  /**
   * These codes are mutable statics, not constants. ret itself defaults to 0, the same value as
   * RESULT_SUCCESS, so a response without "ret" reads as success.
   */
  public static int RESULT_REQUEST_ERROR = -1234;

  public static int RESULT_SUCCESS = 0;

  private int ret;

  //领取的乐豆的数字
  private int get;

  //现在具有的乐豆的数字
  private int money;

  // 领取乐豆的时候是否有发放奖励
  private boolean award;

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  public int getGet() {
    return get;
  }

  public void setGet(int get) {
    this.get = get;
  }

  public int getMoney() {
    return money;
  }

  public void setMoney(int money) {
    this.money = money;
  }

  public boolean isAward() {
    return award;
  }

  public void setAward(boolean award) {
    this.award = award;
  }

  static public GambleGetMoneyResult parseJson(String result) {

    GambleGetMoneyResult gambleGetMoneyResult = null;

    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(result);
    }
    catch (Exception e) {
      return gambleGetMoneyResult;
    }

    gambleGetMoneyResult = new GambleGetMoneyResult();

    try {
      gambleGetMoneyResult.setRet(jsonObject.getInt("ret"));
    }
    catch (Exception e) {
    }

    try {
      gambleGetMoneyResult.setGet(jsonObject.getInt("get"));
    }
    catch (Exception e) {
    }

    try {
      gambleGetMoneyResult.setMoney(jsonObject.getInt("money"));
    }
    catch (Exception e) {
    }

    try {
      gambleGetMoneyResult.setAward(jsonObject.getBoolean("award"));
    }
    catch (Exception e) {
    }
    return gambleGetMoneyResult;
  }

}
