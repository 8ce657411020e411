/*
 * One reward tier: the gold needed, the tickets it grants and whether it was already claimed.
 * parseJson always returns a new item and reads each key on its own. Missing keys leave 0 or
 * false.
 */
package com.gallano.gamble;

import org.json.JSONObject;

public class GambleGetTicketsStateItem {

  private int gold;
  private int ticket;

  public int getGold() {
    return gold;
  }

  public void setGold(int gold) {
    this.gold = gold;
  }

  public int getTicket() {
    return ticket;
  }

  public void setTicket(int ticket) {
    this.ticket = ticket;
  }

  public boolean isAlreadyGet() {
    return alreadyGet;
  }

  public void setAlreadyGet(boolean alreadyGet) {
    this.alreadyGet = alreadyGet;
  }

  /**
   * Defaults to false, which canGet in GambleGetTicketsState treats as still claimable.
   */
  private boolean alreadyGet;

  static public GambleGetTicketsStateItem parseJson(JSONObject json) {
    GambleGetTicketsStateItem gambleGetTicketsStateItem = new GambleGetTicketsStateItem();

    try {
      gambleGetTicketsStateItem.setGold(json.getInt("gold"));
    }
    catch (Exception e) {
    }

    try {
      gambleGetTicketsStateItem.setTicket(json.getInt("ticket"));
    }
    catch (Exception e) {
    }

    try {
      gambleGetTicketsStateItem.setAlreadyGet(json.getBoolean("alreadyGet"));
    }
    catch (Exception e) {
    }

    return (gambleGetTicketsStateItem);
  }
}
