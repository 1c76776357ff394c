package com.ralverio.companionutil;

/**
 * Singleton holder of application info; the data lives in a static field and survives calls to
 * getInstance.
 */
public class CompanionUtilStoreApplicationInfo {

	private static CompanionUtilStoreApplicationInfo instance;
	/**
	 * Static, so reset affects every reference to the instance.
	 */
	private static ApplicationInfoData data;
	
	private CompanionUtilStoreApplicationInfo() {
	}

	/**
	 * インスタンスを取得
	 *
	 * @return インスタンス
	 */
	public static CompanionUtilStoreApplicationInfo getInstance() {
		if (instance == null) {
			instance = new CompanionUtilStoreApplicationInfo();
			// Creates the data only if it is null, so data that already exists is kept.
			initData(false);
		}
		return instance;
	}

	/**
	 * With reset set to true this always replaces the data, discarding every earlier value; with
	 * false it creates data only when none exists.
	 */
	private static void initData(final boolean reset) {
		if (reset || data == null) {
			data = new ApplicationInfoData();
		}
	}

	/**
	 * アプリケーションタイプを設定
	 * @param appType アプリケーションタイプ
	 */
	protected void setType(final int appType) {
		// Setters write straight to the shared data object; getInstance must have run first,
		// otherwise data is null.
		data.type = appType;
	}

	/**
	 * アプリケーション名を設定
	 * @param appName アプリケーション名
	 */
	protected void setTitle(final String appName) {
		data.title = appName;
	}

	/**
	 * アプリケーションタイプを取得
	 * @return アプリケーションタイプ
	 */
	protected int getType() {
		return data.type;
	}
	
	/**
	 * アプリケーションのURLを設定
	 * @param appUrl アプリケーションのURL
	 */
	protected void setUrl(final String appUrl) {
		data.url = appUrl;
	}
	
	/**
	 * アプリケーションのタイトルを取得
	 * @return 	アプリケーションのタイトル
	 */
	protected String getTitle() {
		return data.title;
	}

	/**
	 * アプリケーションのパッケージ名を設定
	 * @param packageName アプリケーションのパッケージ名
	 */
	protected void setPackageName(final String packageName) {
		data.packageName = packageName;
	}
	
	/**
	 * アプリケーションのURLを取得
	 * @return アプリケーションのURL
	 */
	protected String getUrl() {
		return data.url;
	}
	
	/**
	 * アプリケーションのアイコンURLを設定
	 * @param iconUrl アプリケーションのアイコンのURL
	 */
	protected void setIconUrl(final String iconUrl) {
		data.iconUrl = iconUrl;
	}

	/**
	 * アプリケーションのパッケージ名を取得
	 * @return アプリケーションのパッケージ名
	 */
	protected String getPackageName() {
		return data.packageName;
	}


	/**
	 * アプリケーションにつけるラベルを設定
	 * @param label ラベル名
	 */
	protected void setLabel(final String label) {
		data.label = label;
	}


	/**
	 * アプリケーションのアイコンURLを取得
	 * @return アプリケーションのアイコンのURL
	 */
	protected String getIconUrl() {
		return data.iconUrl;
	}

	/**
	 * アプリケーションにつけるラベルを取得
	 * @return ラベル名
	 */
	protected String getLabel() {
		return data.label;
	}

	protected void reset() {
		initData(true);
	}

	/**
	 * Defaults are type 0 and empty strings, so getters never return null until a setter stores
	 * one.
	 */
	static final class ApplicationInfoData {
		public int type = 0;
		public String title = "";
		public String url = "";
		public String packageName = "";
		public String iconUrl = "";
		public String label = "";
		/* package */ ApplicationInfoData() {
		}
	}
}
