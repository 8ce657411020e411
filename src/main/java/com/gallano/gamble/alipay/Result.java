package com.gallano.gamble.alipay;

/**
 * The Alipay app's answer, "resultStatus={code};memo={text};result={text}", as a message for the
 * user.
 */
public class Result {

	private String resultStatus;
	private String memo;

	public Result(String raw) {
		resultStatus = value(raw, "resultStatus");
		memo = value(raw, "memo");
	}

	private static String value(String raw, String key) {
		String start = key + "={";
		int i = raw == null ? -1 : raw.indexOf(start);
		if (i < 0) {
			return "";
		}
		i += start.length();
		int j = raw.indexOf('}', i);
		return j < 0 ? raw.substring(i) : raw.substring(i, j);
	}

	public String getResult() {
		if ("9000".equals(resultStatus)) {
			return "支付成功";
		} else if ("8000".equals(resultStatus)) {
			return "正在处理中";
		} else if ("4000".equals(resultStatus)) {
			return "订单支付失败";
		} else if ("6001".equals(resultStatus)) {
			return "用户中途取消";
		} else if ("6002".equals(resultStatus)) {
			return "网络连接出错";
		}
		return memo.length() > 0 ? memo : "支付失败";
	}
}
