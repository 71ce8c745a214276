package com.taltavik.skyforce1945;

public final class R {
	
	public static final class drawable {
		
	}
	
	public static final class string {
		
	}
	
	public static final class style {
		
	}
	
	public static final class xml {
		
	}
	
	public static final class bool {
		public static int boolId = 0x7f040006;
		
	}
	
	public static final class anim {
		public static int animId = 0x7f01000c;
		
	}
	
	public static final class layout {
		public static int mainLayoutId = 0x7f0c002b;
		public static int hudLayoutId = 0x7f0c002d;
		public static int dialogLayoutId = 0x7f0c002f;
		
	}
	
	public static final class id {
		public static int touchAreaId = 0x7f09006e;
		public static int backButtonId = 0x7f09006f;
		public static int pauseButtonId = 0x7f090092;
		public static int menuId = 0x7f090093;
		public static int titleId = 0x7f090094;
		public static int hudId = 0x7f090175;
		public static int scoreLabelId = 0x7f0901bb;
		public static int closeButtonId = 0x7f0901ed;
		
	}
}
