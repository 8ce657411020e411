/*
 * Stand-in for the Adobe AIR runtime's FREObject (see FREContext): an ActionScript value handed
 * across the extension boundary. Reading it as another type throws, as the runtime does.
 */
package com.adobe.fre;

public class FREObject {
	private final Object value;

	protected FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public String getAsString() {
		return as(String.class);
	}

	public int getAsInt() {
		return as(Integer.class);
	}

	public boolean getAsBool() {
		return as(Boolean.class);
	}

	private <T> T as(Class<T> type) {
		if (!type.isInstance(value))
			throw new IllegalStateException("FREObject holds " + value + ", not a " + type.getSimpleName());
		return type.cast(value);
	}
}
