/* Stand-in for the Adobe AIR runtime's FREFunction (see FREContext). */
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
