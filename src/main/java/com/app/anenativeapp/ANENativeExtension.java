/*
 * Entry point of the native extension: createContext ignores the requested context type and
 * returns a new ANENativeContext each time, while initialize and dispose do nothing.
 */
package com.app.anenativeapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ANENativeExtension implements FREExtension
{
    public void initialize()
    {
        return;
    }
 
    public FREContext createContext(String contextType)
    {
        return new ANENativeContext();
    }
 
    public void dispose()
    {
        return;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    }
}
