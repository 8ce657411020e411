/*
 * Parses a FAQ page from a JSON string into a title and a list of GambleFAQItem entries. parseJson
 * always returns an instance. Its ret stays RESULT_REQUEST_ERROR unless the object, the "content"
 * array, the "title" string and every item parse, in that order. The first failure returns early
 * with whatever fields were set so far.
 */
package com.gallano.gamble;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 竞猜常见问题列表
public class GambleFAQ {
  public static final int RESULT_REQUEST_ERROR = 1;
  public static final int RESULT_SUCCESS = 0;

  private int ret = RESULT_REQUEST_ERROR;

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  private String title;
  private ArrayList<GambleFAQItem> FAQItems;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public ArrayList<GambleFAQItem> getFAQItems() {
    return FAQItems;
  }

  public void setFAQItems(ArrayList<GambleFAQItem> FAQItems) {
    this.FAQItems = FAQItems;
  }

  static public GambleFAQ parseJson(String result) {
    GambleFAQ gambleFAQ = new GambleFAQ();
    gambleFAQ.setRet(RESULT_REQUEST_ERROR);

    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(result);
    }
    catch (Exception e) {
      return gambleFAQ;
    }

    JSONArray jsonArray;
    try {
      jsonArray = jsonObject.getJSONArray("content");
    }
    catch (Exception e) {
      return gambleFAQ;
    }

    // The title is required: if it is missing, the call returns before any item is read, even
    // though content was found.
    try {
      String title = jsonObject.getString("title");
      gambleFAQ.setTitle(title);
    }
    catch (Exception e) {
      return gambleFAQ;
    }

    try {
      ArrayList<GambleFAQItem> gambleFAQItems = new ArrayList<>();

      int len = jsonArray.length();

      for (int i = 0 ; i < len ; i++) {
        gambleFAQItems.add(GambleFAQItem.parseJson(jsonArray.getJSONObject(i)));
      }
      gambleFAQ.setFAQItems(gambleFAQItems);
    }
    catch (Exception e) {
      return gambleFAQ;
    }

    gambleFAQ.setRet(RESULT_SUCCESS);
    return gambleFAQ;
  }
}
