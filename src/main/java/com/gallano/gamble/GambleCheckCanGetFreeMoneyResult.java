/*
 * Wraps the integer result code of a free-money eligibility check parsed from JSON. parseJson
 * returns null when the string is not a JSON object. Otherwise ret comes from the "ret" key, or
 * stays RESULT_REQUEST_ERROR (-1234) if that key is missing or not an int.
 */
package com.gallano.gamble;

import org.json.JSONObject;

public class GambleCheckCanGetFreeMoneyResult {
  public static final int RESULT_ENOUGH_MONEY = -1;//乐豆足够
  public static final int RESULT_EXCEED = -3;//领取次数超限
  public static final int RESULT_REQUEST_ERROR = -1234;
  public static final int RESULT_SUCCESS = 0;

  private int ret = RESULT_REQUEST_ERROR;

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  static public GambleCheckCanGetFreeMoneyResult parseJson(String result) {

    GambleCheckCanGetFreeMoneyResult gambleGetFreeMoneyResult = null;

    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(result);
    }
    catch (Exception e) {
      return gambleGetFreeMoneyResult;
    }

    gambleGetFreeMoneyResult = new GambleCheckCanGetFreeMoneyResult();

    try {
      gambleGetFreeMoneyResult.setRet(jsonObject.getInt("ret"));
    }
    catch (Exception e) {
    }
    return gambleGetFreeMoneyResult;
  }
}
