package com.ralbera.middleware.http;

/**
 * url到本地文件路径的缓存
 */
public interface InterfaceCache {

	/**
	 * 添加一条缓存
	 */
	public boolean add(String url, String localPath);

	/**
	 * 根据url取本地路径，没有时返回null
	 */
	public String get(String url);

	/**
	 * 删除一条缓存
	 */
	public void del(String url);
}
