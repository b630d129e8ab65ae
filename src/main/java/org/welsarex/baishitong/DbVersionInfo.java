/*
 * Holds a single version string with a getter and setter.
 */
package org.welsarex.baishitong;

public class DbVersionInfo {
	private String ver;
	public String getver() {
		return ver;
	}
	public void setver(String ver) {
		this.ver = ver;
	}
}
