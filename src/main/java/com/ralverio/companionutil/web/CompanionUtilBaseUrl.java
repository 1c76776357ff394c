package com.ralverio.companionutil.web;

/**
 * ベースURLクラス.
 * 
 */
public class CompanionUtilBaseUrl {
}
