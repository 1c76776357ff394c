package com.ralverio.companionutil;

public final class CompanionUtilPlaceholder {
}
