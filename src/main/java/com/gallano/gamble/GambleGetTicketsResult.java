/*
 * Holds the outcome of a ticket claim: a result code and the number of tickets granted. parseJson
 * returns null for input that is not a JSON object. Otherwise it copies "ret" and "tickets"
 * separately and skips any that are absent.
 */
package com.gallano.gamble;

import org.json.JSONObject;

public class GambleGetTicketsResult {
  public static int RESULT_REQUEST_ERROR = -1234;
  public static int RESULT_SUCCESS = 0;
  public static int RESULT_UN_LOGIN = -1;
  public static int RESULT_INVALID_PARAMS = -2;
  public static int RESULT_ALREADY_GET = -3;
  public static int RESULT_SUBSTANDARD = -4;

  /**
   * Defaults to 0, the same value as RESULT_SUCCESS, when the response carries no usable "ret".
   */
  private int ret;

  // 获得的ticket的数量
  private int tickets;

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  public int getTickets() {
    return tickets;
  }

  public void setTickets(int tickets) {
    this.tickets = tickets;
  }

  static public GambleGetTicketsResult parseJson(String result) {

    GambleGetTicketsResult gambleGetMoneyResult = null;

    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(result);
    }
    catch (Exception e) {
      return gambleGetMoneyResult;
    }

    gambleGetMoneyResult = new GambleGetTicketsResult();

    try {
      gambleGetMoneyResult.setRet(jsonObject.getInt("ret"));
    }
    catch (Exception e) {
    }

    try {
      gambleGetMoneyResult.setTickets(jsonObject.getInt("tickets"));
    }
    catch (Exception e) {
    }
    return gambleGetMoneyResult;
  }
}
