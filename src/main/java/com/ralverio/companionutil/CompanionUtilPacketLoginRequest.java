/*
 * Builds the fixed 384-byte login request (ID 30) that goes out. After the 8-byte header the
 * fields are written in order: passcode (4 bytes at 8), user ID (int at 12), account ID (64 at
 * 16), device name (256 at 80), OS version (16 at 336), model name (16 at 352) and PIN (16 at
 * 368), ending at 384. Each string is encoded as UTF-8 and copied into a fresh zero-filled array
 * of the field's size, so shorter values end in zero bytes. Oversized passcode, account ID or PIN
 * values make the constructor throw. Oversized device name, OS version and model name values are
 * cut down instead.
 */
package com.ralverio.companionutil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.UnsupportedCharsetException;

public class CompanionUtilPacketLoginRequest extends CompanionUtilPacket {

	/**
	 * The prefix for error log lines from the truncation steps.
	 */
	private static final String logTag = CompanionUtilPacketLoginRequest.class.getSimpleName();


	CompanionUtilPacketLoginRequest(
		int    userId,
		String accountId,
		String companionName,
		String osVersion,
		String modelName,
		String passcode,
		String pinCode)
	throws CompanionUtilPacketCreateException {
		// alloc buffer.
		this.buffer = ByteBuffer.allocate( 384 );

		// set little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// put length(size of packet).
		buffer.putInt( 384 );

		// put ID.
		buffer.putInt(30);

		// pass code buffer
		byte [] _passCode = new byte[4];

		// If the length is less than the maximum, the remaining part stays empty.
		try {
			// For example, a passcode of "12" becomes 2 bytes followed by 2 zero bytes; a 5-byte
			// value is rejected.
			byte[] _passCodeStr = passcode.getBytes("UTF-8");
			if( _passCodeStr.length > _passCode.length ){
				throw new CompanionUtilPacketCreateException("pass code is wrong");
			}
			// Copying into the fixed array, not putting the raw bytes, keeps every field at its
			// set width, so each later offset stays fixed.
			System.arraycopy(_passCodeStr, 0, _passCode, 0, _passCodeStr.length);
		} catch (UnsupportedEncodingException e1) {
			throw new CompanionUtilPacketCreateException("pass code is UnsupportedEncoding");
		}

		// put passcode.
		buffer.put(_passCode);

		// put userId.
		buffer.putInt(userId);

		// The account ID is rejected rather than truncated when its UTF-8 form is over 64 bytes.
		byte[] _accountID = new byte[64];
		try {
			byte[] _accountIDStr = accountId.getBytes("UTF-8");
			if( _accountIDStr.length > _accountID.length ){
				throw new CompanionUtilPacketCreateException("account ID is wrong");
			}
			System.arraycopy(_accountIDStr, 0, _accountID, 0, _accountIDStr.length);
		} catch (UnsupportedEncodingException e1) {
			throw new CompanionUtilPacketCreateException("account ID is UnsupportedEncoding");
		}

		// put account ID.
		buffer.put(_accountID);


		// deviceName
		byte[] _deviceName = new byte[256];
		try {
			// A name over 256 UTF-8 bytes is not rejected; it is passed through the truncation
			// helper and encoded again before the copy.
			byte[] _deviceNameStr = companionName.getBytes("UTF-8");
			if( _deviceNameStr.length > _deviceName.length ){
				String truncateCompanionName = null;
				try{
					truncateCompanionName=PacketSink.truncateToByteLimit(companionName, 256, "UTF-8");
					_deviceNameStr = truncateCompanionName.getBytes("UTF-8");
				}catch (UnsupportedCharsetException e) {
					CompanionUtilLogger.logError(logTag+"(companionName) " + e.getClass());
				} catch (CharacterCodingException e) {
					CompanionUtilLogger.logError(logTag+"(companionName) " + e.getClass());
				}
			}
			System.arraycopy(_deviceNameStr, 0, _deviceName, 0, _deviceNameStr.length);
		} catch (UnsupportedEncodingException e1) {
			throw new CompanionUtilPacketCreateException("companionName is UnsupportedEncoding");
		}

		// put device name.
		buffer.put( _deviceName );


		// OS version
		byte[] _osVersion = new byte[16];
		try {
			// The OS version follows the same truncate-then-copy path as the device name, with a
			// 16-byte limit.
			byte[] osVersionByte = osVersion.getBytes("UTF-8");
			if( osVersionByte.length > _osVersion.length ){
				String truncateVersionStr = null;
				try{
					truncateVersionStr=PacketSink.truncateToByteLimit(osVersion, 16, "UTF-8");
					osVersionByte = truncateVersionStr.getBytes("UTF-8");
				}catch (UnsupportedCharsetException e) {
					CompanionUtilLogger.logError(logTag+"(osVersionByte) " + e.getClass());
				} catch (CharacterCodingException e) {
					CompanionUtilLogger.logError(logTag+"(osVersionByte) " + e.getClass());
				}
			}
			System.arraycopy(osVersionByte, 0, _osVersion, 0, osVersionByte.length);
		} catch (UnsupportedEncodingException e) {
			throw new CompanionUtilPacketCreateException("osVersionByte is UnsupportedEncoding");
		}

		// put OS version.
		buffer.put( _osVersion );


		// Model name
		byte[] _modelName = new byte[16];
		try {
			// The model name follows the same truncate-then-copy path, with a 16-byte limit.
			byte[] modelNameByte = modelName.getBytes("UTF-8");
			if( modelNameByte.length > _modelName.length ){
				String truncateModelNameStr = null;
				try{
					truncateModelNameStr=PacketSink.truncateToByteLimit(modelName, 16, "UTF-8");
					modelNameByte = truncateModelNameStr.getBytes("UTF-8");
				}catch (UnsupportedCharsetException e) {
					CompanionUtilLogger.logError(logTag+"(model name) " + e.getClass());
				} catch (CharacterCodingException e) {
					CompanionUtilLogger.logError(logTag+"(model name) " + e.getClass());
				}
			}
			System.arraycopy(modelNameByte, 0, _modelName, 0, modelNameByte.length);
		} catch (UnsupportedEncodingException e1) {
			throw new CompanionUtilPacketCreateException("model name is UnsupportedEncoding");
		}

		// put model name.
		buffer.put(_modelName);

		// PIN code
		byte[] _pinCode = new byte[16];
		try {
			// The PIN is rejected, not truncated, when it exceeds 16 UTF-8 bytes; it fills the
			// last field, so the buffer is full after this put.
			byte[] _pinCodeStr = pinCode.getBytes("UTF-8");
			if( _pinCodeStr.length > _pinCode.length ){
				throw new CompanionUtilPacketCreateException("pinCode is wrong");
			}
			System.arraycopy(_pinCodeStr, 0, _pinCode, 0, _pinCodeStr.length);
		} catch (UnsupportedEncodingException e1) {
			throw new CompanionUtilPacketCreateException("model name is UnsupportedEncoding");
		}

		// put pin code.
		buffer.put(_pinCode);
	}
}
