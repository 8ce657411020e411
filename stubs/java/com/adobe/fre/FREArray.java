/* Stand-in for the Adobe AIR runtime's FREArray (see FREContext): an ActionScript Array. */
package com.adobe.fre;

public class FREArray extends FREObject {
	private final FREObject[] elements;

	private FREArray(FREObject[] elements) {
		super(null);
		this.elements = elements;
	}

	public static FREArray newArray(FREObject... elements) {
		return new FREArray(elements.clone());
	}

	public long getLength() {
		return elements.length;
	}

	public FREObject getObjectAt(long index) {
		return elements[(int) index];
	}
}
