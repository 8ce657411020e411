/*
 * Callback contract receiving a GambleGetChampisonshipTicketResult instance.
 */
package com.gallano.gamble;

public
interface GambleGetChampisonshipTicketResultListener {

  void onResult(GambleGetChampisonshipTicketResult gambleGetChampisonshipTicketResult);
}
