package com.gallano.gamble;

/**
 * Callers should check getRet() before reading desc or config, which may be null.
 */
public interface GambleChampionshipConfigListener {
  /**
   * 数据请求的结果的回调函数
   * @param gambleChampionshipConfig
   * 数据请求的结果，如果ret为
   * GambleChampionshipConfig.RESULT_REQUEST_ERROR
   * 则说明数据请求失败了
   */
  public void onResult(GambleChampionshipConfig gambleChampionshipConfig);
}
