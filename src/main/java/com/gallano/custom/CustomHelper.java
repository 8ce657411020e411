/*
 * Holds one shared, mutable, app-wide set of strings that starts empty.
 */
package com.gallano.custom;

import java.util.HashSet;
import java.util.Set;

public class CustomHelper{
	
	public static final Set<String> stickiedSet = new HashSet<String>();
	
}
