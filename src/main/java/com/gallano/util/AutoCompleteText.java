package com.gallano.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An e-mail field: while the user types the part before "@", it offers that name at the common
 * mail domains that match what follows the "@".
 */
public class AutoCompleteText extends AutoCompleteTextView {
	private static final String[] DOMAINS = { "qq.com", "163.com", "126.com", "sina.com", "sohu.com",
			"gmail.com", "hotmail.com", "yahoo.com" };

	public AutoCompleteText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThreshold(1);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				suggest(s.toString());
			}
		});
	}

	private void suggest(String text) {
		int at = text.indexOf('@');
		String name = at < 0 ? text : text.substring(0, at);
		String domain = at < 0 ? "" : text.substring(at + 1);
		List<String> list = new ArrayList<String>();
		if (name.length() > 0) {
			for (String d : DOMAINS) {
				if (d.startsWith(domain) && !d.equals(domain)) {
					list.add(name + "@" + d);
				}
			}
		}
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, list));
	}
}
