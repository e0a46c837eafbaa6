package com.evviza.androidplugin;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static int deepo_icon = 0x7f020000;
		public static int ic_launcher = 0x7f020001;
	}

	public static final class id {
		public static int closeButton = 0x7f070002;
		public static int webView = 0x7f070001;
		public static int webViewLayout = 0x7f070000;
	}

	public static final class layout {
		public static int webview = 0x7f030000;
	}

	public static final class raw {
		public static int refilllife = 0x7f040000;
		public static int retention = 0x7f040001;
	}

	public static final class string {
		public static int WebviewCloseButton = 0x7f050001;
		public static int app_name = 0x7f050000;
	}

	public static final class style {
		public static int AppBaseTheme = 0x7f060000;
		public static int AppTheme = 0x7f060001;
	}
}
