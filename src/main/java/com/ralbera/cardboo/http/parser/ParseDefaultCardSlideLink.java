/*
 * Parses card slide links from jsonData.linkList into CardSlideModel objects. Each link's cardId,
 * few and linkUrl values go into mCardID, mIndex and mURL. getSlideUrlList parses a whole list
 * through the inherited parseList, and getSlideUrl parses one link object. Subclasses such as
 * ParseCardSlideLink change the root and list names.
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 类 ParseDefaultCardSlideLink:名片幻灯链接Json对象解析器 
 * 
 *
 */
public class ParseDefaultCardSlideLink extends KhhHttpJsonParseBase {

	/**
	 * This static instance is separate from the one kept by ParseCardSlideLink, so each class
	 * hands out its own parser.
	 */
	private static ParseDefaultCardSlideLink mInstance = null;
	public static ParseDefaultCardSlideLink getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ParseDefaultCardSlideLink();
		}

		return mInstance;
	}
	
	protected ParseDefaultCardSlideLink() {
	}
	
	/**
	 * 获取 JsonArray的root节点名
	 * 
	 * @return jsonData
	 */
	@Override
	protected String getRootString() {
		return "jsonData";
	}

	/**
	 * 获取 JsonArray节点名
	 * @return 名片幻灯链接列表节点名
	 */
	@Override
	protected String getListNodeString() {
		return "linkList";
	}

	/**
	 * @return List<CardSlideModel> 名片幻灯链接列表
	 */
	@Override
	protected <T> List<T> getStoreList() {
		List<T> cardslide_list = new ArrayList<T>();
		return cardslide_list;
	}

	/**
	 * 获取列表中单个元素的节点名
	 * @return null，元素直接位于列表中
	 */
	@Override
	protected String getListSingleNodeString() {
		// Null means each array element is the link object itself.
		return null;
	}

	/**
	 * 对名片幻灯链接节点解析
	 * <p>解析幻灯链接个体，返回对象CardSlideModel
	 * 
	 * @param jsonObject 幻灯链接信息对象节点
	 * @return 幻灯链接信息个体
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected <T> T parseNode(JSONObject jsonObject) {
		// A null element yields null instead of a model.
		CardSlideModel cardslide = null;
		
		if (jsonObject == null){
			cardslide = null;
		} else {
			
			cardslide = new CardSlideModel();
			
			if (cardslide == null){
				cardslide = null;
			} else {				
				cardslide.mCardID = JsonParseUtil.parseInteger(jsonObject, "cardId");
				// The value of few is stored as the slide's mIndex.
				cardslide.mIndex = JsonParseUtil.parseInteger(jsonObject, "few");
				cardslide.mURL = JsonParseUtil.parseString(jsonObject, "linkUrl");
			}
		}

		return (T) cardslide;
	}

	/**
	 * 获取名片幻灯链接列表.
	 * <p>返回多个幻灯链接
	 * 
	 * @param jsonObject 幻灯链接信息对象
	 * @return 幻灯链接信息列表
	 */
	public List<CardSlideModel> getSlideUrlList(JSONObject jsonObject) {
		return parseList(jsonObject);
	}
	
	/**
	 * 获取单个名片幻灯链接.
	 * <p>返回名片幻灯片实例
	 * 
	 * @param jsonObject 幻灯链接信息对象
	 * @return 幻灯链接信息个体
	 */
	public CardSlideModel getSlideUrl(JSONObject jsonObject)
	{
		// Takes one link object directly, with no root or list lookup.
		return parseNode(jsonObject);
	}	
}
