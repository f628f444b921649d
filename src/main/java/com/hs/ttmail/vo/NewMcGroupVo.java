/*
 * Holds an integer count for each string key in one HashMap, with add, remove, lookup and size
 * operations.
 */
package com.hs.ttmail.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NewMcGroupVo implements Serializable{

	private static final long serialVersionUID = 5668165324100810679L;
	
	private Map<String, Integer> mcMap = new HashMap<String, Integer>(); 
	
	public void addNewMc(String mid, int count){
		// A repeated key replaces its earlier count.
		this.mcMap.put(mid, count);
	}
	
	public Set<String> getMcGids() {
		// Returns the map's live key view, so later adds and removes show up in it.
		return mcMap.keySet();
	}
	
	public Integer remove(String gid) {
		return mcMap.remove(gid);
	}
	
	public int getMc(String gid) {
		// Unboxing throws NullPointerException when the key is absent.
		return mcMap.get(gid);
	}
	
	public int size() {
		return mcMap.size();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{\"mcMap\":\"").append(mcMap.size()).append("\"}");
		return builder.toString();
	}
}
