package com.gallano.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The corner ribbon of a championship cell: the same ribbon as OffcutView.
 */
public class ChampionShipOffcutView extends OffcutView {

	public ChampionShipOffcutView(Context context) {
		super(context);
	}

	public ChampionShipOffcutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
