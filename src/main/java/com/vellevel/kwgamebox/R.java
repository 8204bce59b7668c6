package com.vellevel.kwgamebox;

public final class R {
	public static final class string {
		public static final int libName=2130903072;
	}
}
