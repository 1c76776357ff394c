/*
 * Checks the provider app in three steps, any of which ends the call: the package must be
 * installed, each of its signing certificates must hash to a configured trusted fingerprint, and
 * its manifest metadata must declare both version numbers. Only when all three pass is an
 * NpamApkInfo built, from that metadata and the package's version name.
 */
package com.draratro.snei.np.android.sso.client.internal.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.draratro.snei.np.android.sso.client.MalformedApkException;
import com.draratro.snei.np.android.sso.client.NpamInstallationStatus;
import com.draratro.snei.np.android.sso.client.SsoClientAttribute;
import com.draratro.snei.np.android.sso.client.SsoClientConfiguration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Reads the account-manager provider app (the package named by SsoClientConfiguration): null when
 * it is not installed, MalformedApkException when its signature is not trusted or its versions
 * are not declared.
 */
public final class NpamApkUtil {

	public static final class NpamApkInfo {
		public NpamInstallationStatus installationStatus;
		public int protocolVersion;
		public int capabilityVersion;
		public String versionName;
	}

	private NpamApkUtil() {
	}

	/**
	 * The configuration is read again on each call, and one package query returns both the
	 * signatures and the metadata the checks need.
	 */
	public static NpamApkInfo getNpamApkInfo(Context context) throws MalformedApkException {
		SsoClientAttribute attribute = SsoClientConfiguration.getAttribute();
		String packageName = attribute.getPackageName();
		if (packageName == null) {
			return null;
		}
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}

		// With no signatures the loop below would pass without checking anything, so an unsigned
		// package is rejected here.
		if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
			throw new MalformedApkException();
		}
		// Every certificate must be trusted, not just one: a package signed with one trusted and
		// one untrusted key still throws.
		for (Signature signature : packageInfo.signatures) {
			// The digest is compared as upper-case hex with no separators, so the trusted set must
			// hold fingerprints in that form, 40 characters for a 20-byte SHA-1.
			if (!attribute.getTrustedSignatures().contains(sha1(signature.toByteArray()))) {
				throw new MalformedApkException();
			}
		}

		// applicationInfo may be absent, and metaData is null when the manifest declares no
		// meta-data; either way the package is treated as malformed.
		Bundle metaData = packageInfo.applicationInfo != null ? packageInfo.applicationInfo.metaData : null;
		if (metaData == null || !metaData.containsKey("protocolVersion") || !metaData.containsKey("capabilityVersion")) {
			throw new MalformedApkException();
		}
		NpamApkInfo info = new NpamApkInfo();
		info.installationStatus = NpamInstallationStatus.INSTALLED_3;
		info.protocolVersion = metaData.getInt("protocolVersion");
		info.capabilityVersion = metaData.getInt("capabilityVersion");
		info.versionName = packageInfo.versionName;
		return info;
	}

	/**
	 * Each digest byte becomes two upper-case hex digits; a byte of -1 gives FF because Formatter
	 * treats a Byte as unsigned for X, and the English locale keeps the digits ASCII.
	 */
	private static String sha1(byte[] data) throws MalformedApkException {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
				sb.append(String.format(Locale.ENGLISH, "%02X", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// A missing SHA-1 provider is reported the same way as an untrusted package.
			throw new MalformedApkException();
		}
	}
}
