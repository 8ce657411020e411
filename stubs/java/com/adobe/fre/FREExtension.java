/* Stand-in for the Adobe AIR runtime's FREExtension (see FREContext). */
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
