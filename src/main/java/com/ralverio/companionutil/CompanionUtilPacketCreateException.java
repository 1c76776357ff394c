/*
 * A checked exception that packet constructors throw when a size, ID, length or encoding check
 * fails.
 */
package com.ralverio.companionutil;

public class CompanionUtilPacketCreateException extends Exception {

	private static final long serialVersionUID = 5095641473004507445L;

	CompanionUtilPacketCreateException(String message){
		super(message);
	}

}
