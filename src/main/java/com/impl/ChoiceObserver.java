package com.impl;

/**
 * Told by a list adapter that the user chose an entry; the entry itself is left in static fields
 * of the observing screen.
 */
public interface ChoiceObserver {
	void onItemSelected();
}
