package com.galnetra.google.cartoonclash.resources;

public final class R
{
	public static final class string
	{
		public static final int achievement_explorer = 2131165359;
		public static final int achievement_halfway_there = 2131165360;
		public static final int achievement_makeover = 2131165361;
		public static final int achievement_money_maker = 2131165362;
		public static final int achievement_oil_tycoon = 2131165363;
		public static final int app_id = 2131165364;
	}

	public static final class raw
	{
		public static final int tf = 2131099650;
	}
	
	public static final class drawable
	{	
		public static final int ic_launcher = 2130837673;
	}
}
