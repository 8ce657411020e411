package com.gallano.gamble;

import org.json.JSONObject;

/**
 * One question of the gamble FAQ with its answer.
 */
public class GambleFAQItem {

	private String question;
	private String answer;

	/** Throws when a key is missing, so GambleFAQ reports a failed request. */
	public static GambleFAQItem parseJson(JSONObject json) throws Exception {
		GambleFAQItem item = new GambleFAQItem();
		item.question = json.getString("question");
		item.answer = json.getString("answer");
		return item;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}
}
