/*
 * Holds the outcome of placing a bet, parsed from a JSON string: a result code, the money total
 * and an optional GambleMatch. parseJson returns null for input that is not a JSON object. Each
 * field is read on its own, so a missing key leaves that field at its default: ret
 * RESULT_REQUEST_ERROR, money 0, match null.
 */
package com.gallano.gamble;

import org.json.JSONObject;

public class GambleDoBetResult {

  public static final int RESULT_REQUEST_ERROR = 1;

  public static final int RESULT_SUCCESS = 0;

  //竞猜币不够
  public static final int RESULT_MONEY_NOT_ENOUGH = -2;

  //比赛不存在
  public static final int RESULT_MATCH_NOT_EXIST = -3;

  // 下注的参数有问题
  public static final int RESULT_PARAM_WRONG = -4;

  // 盘口不可用
  public static final int RESULT_HANDICAP_UNAVAIL = -5;

  public static final int DO_BET_RESULT_UNUSUAL_ERROR = -6;

  //恶意下注
  public static final int RESULT_MALICIOUS_BET =-1099;

  /**
   * Type tags that tell a normal bet from a championship bet; this class has no field that stores
   * them.
   */
  public static final int DO_BET_TYPE_NORMAL = 100;

  public static final int DO_BET_TYPE_CHAMPIONSHIP = 101;

  private GambleMatch mGambleMatch;

  private int ret = RESULT_REQUEST_ERROR;

  //总的游戏币的数量
  private int money;

  public int getMoney() {
    return money;
  }

  public void setMoney(int money) {
    this.money = money;
  }

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  public GambleMatch getmGambleMatch() {
    return mGambleMatch;
  }

  public void setmGambleMatch(GambleMatch mGambleMatch) {
    this.mGambleMatch = mGambleMatch;
  }

  static public GambleDoBetResult parseJson(String result) {

    GambleDoBetResult gambleDoBetResult = null;

    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(result);
    }
    catch (Exception e) {
      return gambleDoBetResult;
    }

    gambleDoBetResult = new GambleDoBetResult();

    try {
      gambleDoBetResult.setRet(jsonObject.getInt("ret"));
    }
    catch (Exception e) {
    }

    try {
      gambleDoBetResult.setMoney(jsonObject.getInt("money"));
    }
    catch (Exception e) {
    }

    try {
      // The nested match is parsed with the second argument true; any failure leaves mGambleMatch
      // null.
      gambleDoBetResult.setmGambleMatch(GambleMatch.parseJson(jsonObject.getJSONObject("gambleMatch"), true));
    }
    catch (Exception e) {

    }

    return gambleDoBetResult;
  }
}
