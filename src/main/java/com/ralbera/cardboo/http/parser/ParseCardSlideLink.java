/*
 * Reuses the default slide-link parser but reads the cardLinkList array under a card root, parsing
 * from the object it is given. One lazily created instance is shared, and the static getInstance
 * returns that subclass instance instead of the parent's.
 */
package com.ralbera.cardboo.http.parser;

/**
 * 
 * 类 ParseCardSlideLink:名片幻灯链接Json对象解析器 
 * 
 *
 */
public class ParseCardSlideLink extends ParseDefaultCardSlideLink {

	private static ParseCardSlideLink mInstance = null;
	public static ParseDefaultCardSlideLink getInstance()
	{
		return getInstance_2();
	}
	
	@Override
	protected boolean isParseFromRootObject() {
		return true;
	}

	public static ParseCardSlideLink getInstance_2()
	{
		if (mInstance == null)
		{
			mInstance = new ParseCardSlideLink();
		}
		return mInstance;
	}
	
	protected ParseCardSlideLink() {
		super();
	}

	@Override
	protected String getRootString() {
		return "card";
	}

	@Override
	protected String getListNodeString() {
		return "cardLinkList";
	}
}
