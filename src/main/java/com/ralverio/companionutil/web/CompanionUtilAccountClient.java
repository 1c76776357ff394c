package com.ralverio.companionutil.web;

import android.net.Uri;

import com.ralverio.companionutil.CompanionUtilHttpResponseException;
import com.ralverio.companionutil.CompanionUtilHttpResponseLoginException;
import com.ralverio.companionutil.CompanionUtilLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アカウント情報取得用通信を行うクラス.
 * 
 */
public class CompanionUtilAccountClient {
	/** ログ出力用tag */
	private static final String logTag = CompanionUtilAccountClient.class.getSimpleName();
	
	/** 接続先のURL */
	private static final String ENDPOINT_URL = "https://vl.api.*.km.playstation.net/vl/api/v1/mobile/users/me/info";
	
	/** URLの環境指定向け置換文字列 */
	private static final String ENDPOINT_ENV_REGEX = "*";
	
	/** HTTPタイムアウト指定(30秒) */
	private static final int HTTP_TIME_OUT = 30*1000;
	
	/** 内部用のconnectionオブジェクト */
	private HttpURLConnection currentConnection;

	/** URL用環境指定文字列 */
	private String environment = "";
	
	/**
	 * CompanionUtilAccountClientのコンストラクタ.
	 * 
	 * @param environment
	 *            環境指定
	 */
	public CompanionUtilAccountClient(String environment) {
		// A null environment keeps the empty-string default, so buildUrl never substitutes null
		// into the URL.
		if (environment != null) {
			this.environment = environment;
		}
	}
	
	/**
	 * アカウント情報取得を行うメソッド.
	 * 
	 * @param authToken
	 *            NP用ユーザ情報を含む自身のアクセストークン
	 * @exception IOException
	 *                通信処理に失敗した場合スローされる
	 * @return アカウント情報取得結果を返す
	 */
	public CompanionUtilAccount fetchAccount(String authToken) throws IOException {
		// 基本設定
		HttpURLConnection connection = null;
		try {
			// PSNエンドポイント用URL、環境指定を差し替え
			URL url = new URL(buildUrl());
			connection = (HttpURLConnection) url.openConnection();

			// HTTP設定
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			// Redirects are not followed, so a 3xx reply reaches handleResponse and becomes a
			// login exception.
			connection.setInstanceFollowRedirects(false);
			// Connect and read each allow 30 s, so a stalled request can take about 60 s before it
			// fails.
			connection.setConnectTimeout(HTTP_TIME_OUT);
			connection.setReadTimeout(HTTP_TIME_OUT);
			connection.addRequestProperty("X-NP-ACCESS-TOKEN", authToken);
			
			// 内部保存
			this.currentConnection = connection;
			
			// 結果取得
			return handleResponse(connection);
		} finally {
			// 内部保存クリア
			this.currentConnection = null;
			// 閉じる
			if (connection != null) {
				// This runs on success and on every exception path, so the connection is released
				// even when handleResponse throws.
				connection.disconnect();
			}
		}
	}

	/**
	 * PSNからのレスポンスを処理するメソッド.
	 * @param connection リクエスト用のconnectionオブジェクト
	 * @exception IOException
	 *                通信処理に失敗した場合スローされる
	 * @return アカウント情報取得結果を返す
	 */
	private CompanionUtilAccount handleResponse(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		// Integer division drops the last two digits: 404 becomes 400 and 503 becomes 500.
		// getResponseCode returns -1 for an unreadable status line. That becomes 0 and goes to the
		// default branch, as does any status of 600 or above.
		int code = (status / 100) * 100; // to 0s
		switch (code) {
		case 200: // success
			CompanionUtilLogUtil.verbose(logTag, "got response successfully");
			return parseAccount(connection);
		case 100: // informational
		case 300: // redirect
		case 400: // client_error
		case 500: // server_error
			CompanionUtilLogUtil.error(logTag, "got error response:" + status);
			throw buildLoginException(status, connection);
		default:
			CompanionUtilLogUtil.error(logTag, "got invalid response:" + status);
			throw new CompanionUtilHttpResponseException(status, "unexpected status code: " + status);
		}
	}

	/**
	 * 接続先URLを生成するメソッド.
	 * @return 接続先URLを返す
	 */
	private String buildUrl() {
		// The setting companionutil.account.url (e.g. a loopback server) replaces the endpoint.
		String baseUrl = System.getProperty("companionutil.account.url",
				ENDPOINT_URL.replaceAll(Pattern.quote(ENDPOINT_ENV_REGEX), environment));
		
		// "*" is a regex metacharacter, so it is quoted before replaceAll. environment is used as
		// a replacement string, so a "$" or "\" in it is treated specially. The whole URL is set
		// as the path and then decoded, which undoes the builder's percent-encoding and leaves the
		// base URL followed by ?languageSet=accountSet2.
		Uri.Builder builder = new Uri.Builder();
		builder.path(baseUrl);
		builder.appendQueryParameter("languageSet", "accountSet2");
		
		return Uri.decode(builder.toString());
	}
	
	/**
	 * エラーレスポンスをCompanionUtilHttpResponseLoginExceptionに変換
	 */
	private CompanionUtilHttpResponseLoginException buildLoginException(int status, HttpURLConnection connection) {
		String result = "";
		try {
			// getErrorStream can return null. readStream then yields null, and the exception is
			// built without a server code.
			result = readStream(connection.getErrorStream());
			if (result != null) {
				JSONObject root = new JSONObject(result);
				// The body must look like {"error":{"code":"<digits>"}}. A body that is not JSON,
				// lacks these keys or has a non-numeric code falls through to the code-less
				// exception below.
				return new CompanionUtilHttpResponseLoginException(
						status, Integer.parseInt(root.getJSONObject("error").getString("code")), "unexpected response: " + result);
			}
		} catch (JSONException e) {
			// JSONエラー
			CompanionUtilLogUtil.warning(logTag, e.getClass().getSimpleName() + ":" + e.getMessage());
		} catch (Exception e) {
			CompanionUtilLogUtil.warning(logTag, e.getClass().getSimpleName() + ":" + e.getMessage());
		}
		return new CompanionUtilHttpResponseLoginException(status, "unexpected response: " + result);
	}

	/**
	 * InputStreamからの取得を行うメソッド.
	 * @param in InputStreamオブジェクト
	 * @return InputStreamから取得した文字列を返す(例外発生時Nullを返す)
	 */
	private String readStream(InputStream in) {
		String result = null;
		if (in != null) {
			// The body is copied in 1 KB chunks until read returns -1 at end of stream.
			byte buffer[] = new byte[1024];
			int size = 0;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				while ((size = in.read(buffer)) > 0) {
					out.write(buffer, 0, size);
				}
				// An empty body yields null rather than "", so callers treat it the same as a
				// failed read.
				if (out.size() > 0) {
					result = new String(out.toByteArray(), "UTF-8");
				}
			} catch (Exception e) {
				CompanionUtilLogUtil.warning(logTag, e.getClass().getSimpleName() + ":" + e.getMessage());
			} finally {
				// Both streams are always closed here, so the caller cannot read the stream again.
				try {
					in.close();
				} catch (IOException ioe) {
					CompanionUtilLogUtil.warning(logTag, "close(in) failed:" + ioe.getMessage());
				}
				try {
					out.close();
				} catch (IOException ioe) {
					CompanionUtilLogUtil.warning(logTag, "close(out) failed:" + ioe.getMessage());
				}
			}
		}
		return result;
	}
	
	/**
	 * レスポンスのJSONパースを行い、アカウント情報を取得するメソッド.
	 * @param connection レスポンス取得用のconnectionオブジェクト
	 * @return アカウント情報取得結果を返す
	 */
	private CompanionUtilAccount parseAccount(HttpURLConnection connection) {
		CompanionUtilAccount account = null;
		String result = "";
		try {
			result = readStream(connection.getInputStream());
			if (result != null) {
				// A missing accountId, mAccountId, onlineId or region throws JSONException. It is
				// caught below, so the method returns null rather than a partly filled account.
				JSONObject object = new JSONObject(result);
				account = new CompanionUtilAccount();
				account.accountId = object.getString("accountId");
				account.mAccountId = object.getString("mAccountId");
				account.onlineId = object.getString("onlineId");
				// accountName always mirrors onlineId.
				account.accountName = account.onlineId;
				account.region = object.getString("region");
				if(object.has("language")) {
					account.language = object.getString("language");
				}
				// ps4Available is optional and defaults to false when it is absent.
				if(object.has("ps4Available") && object.getBoolean("ps4Available")) {
					account.ps4Available = true;
				} else {
					account.ps4Available = false;
				}
				account.originalJson = result;
			}
		} catch (Exception e) {
			account = null;
			CompanionUtilLogUtil.warning(logTag, e.getClass().getSimpleName() + ":" + e.getMessage());
		}
		return account;
	}
}
