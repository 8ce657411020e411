/*
 * Stand-in for libfifo, the native stream kernel of the player, which is not in the project.
 */
package com.libfifo;

public class FifoController {

	public static String getFifoVersion() {
		return "stub-1.0";
	}
}
