/*
 * Walks a JSON tree down to one array and turns each object in it into a model through the
 * subclass. parseList does the walk, the abstract getters name the nodes, and parseNode converts
 * one element. Results go into the list that getStoreList supplies. A missing step anywhere along
 * the way gives null rather than an empty list.
 */
package com.ralbera.middleware.http;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json列表解析的基类：
 * 从根节点（getRootString，isParseFromRootObject为true时就是传入的对象）下取列表节点
 * （getListNodeString），把列表中的每个对象原样交给parseNode，结果放入getStoreList返回的列表。
 * 列表元素中还要取子节点的（getListSingleNodeString）由parseNode自己取。
 */
public abstract class KhhHttpJsonParseBase {

	protected abstract String getRootString();

	protected abstract String getListNodeString();

	protected abstract String getListSingleNodeString();

	protected abstract <T> List<T> getStoreList();

	protected abstract <T> T parseNode(JSONObject jsonObject);

	/**
	 * true：列表节点直接在传入的对象下；false：先进入根节点
	 */
	protected boolean isParseFromRootObject() {
		return false;
	}

	/**
	 * 解析列表。传入null、没有根节点或列表节点（或它不是数组）时返回null；
	 * parseNode返回null的元素不放入列表。
	 */
	protected <T> List<T> parseList(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		JSONObject parent = jsonObject;
		if (!isParseFromRootObject()) {
			String root = getRootString();
			if (root == null || root.length() <= 0) {
				return null;
			}
			parent = jsonObject.optJSONObject(root);
			if (parent == null) {
				return null;
			}
		}

		String listNode = getListNodeString();
		if (listNode == null || listNode.length() <= 0) {
			return null;
		}
		JSONArray array = parent.optJSONArray(listNode);
		if (array == null) {
			return null;
		}

		List<T> list = getStoreList();
		if (list == null) {
			return null;
		}
		// Elements that are not objects are skipped, so an array like [{...}, 3, {...}] gives at
		// most two results.
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				T node = parseNode(item);
				if (node != null) {
					list.add(node);
				}
			}
		}
		return list;
	}
}
