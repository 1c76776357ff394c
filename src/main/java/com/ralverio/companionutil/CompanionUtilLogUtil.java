/*
 * Logging facade with one static method per level; every body is empty, so calls produce no
 * output.
 */
package com.ralverio.companionutil;

public class CompanionUtilLogUtil {

	public static void verbose(String tag, String msg){

	}
	public static void debug(String tag, String msg){

	}
	public static void info(String tag, String msg){

	}
	public static void warning(String tag, String msg){

	}
	public static void error(String tag, String msg){

	}

}
