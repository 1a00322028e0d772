/*
 * Brand record read through getters; image starts as a fixed logo base address until it is
 * replaced.
 */
package com.norvitix.entity;

/**
 * 所有车型品牌
 */
public class AllBrandBeen {

	public String id;
	public String name;
    public String nameSpell;
	public String image = "http://www.appserver.example/file/a/carlogo/";


	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Returns the first character of nameSpell, so "abc" gives "a"; a null or empty nameSpell
	 * makes it throw.
	 */
	public String getLetter(){
		return nameSpell.substring(0, 1);
	}
}
