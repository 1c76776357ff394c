package com.ralverio.companionutil.web;

/*
 * 通信ライブラリ全体の定数を保持する為のクラス.
 *
 */
public class CompanionUtilWebConstants {
}
