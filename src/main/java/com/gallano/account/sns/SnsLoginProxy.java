/*
 * Declares entry points for logging in with QQ, Weibo, or an SNS account described by profile
 * fields, token and app credentials.
 */
package com.gallano.account.sns;

public interface SnsLoginProxy {
	public void loginWithQQ();
	
	public void loginWithWeibo();
	
	public void loginWithSNSAccount(String snsType,
            String nickName, String iconUrl, String birthday, String area, String gender, String token,
            String appKey, String appSecret);
}
