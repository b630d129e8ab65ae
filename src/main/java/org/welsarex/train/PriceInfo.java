/*
 * A plain mutable holder of ten string values, each read and written through its own lowercase
 * get/set pair with no checks or conversion. Every field starts as null through the no-argument
 * constructor and stays null until its setter is called, so callers must expect null for any value
 * not yet set.
 */
package org.welsarex.train;

public class PriceInfo {

	private String cid;
	private String ed;
	private String id;
	private String qid;
	private String rw;
	private String rz;
	private String yd;
	private String yw;
	private String yz;
	private String zid;

	public PriceInfo() {

	}

	public String getid() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
	}

	public String getcid() {
		return cid;
	}

	public void setcid(String cid) {
		this.cid = cid;
	}

	public String getqid() {
		return qid;
	}

	public void setqid(String qid) {
		this.qid = qid;
	}

	public String getzid() {
		return zid;
	}

	public void setzid(String zid) {
		this.zid = zid;
	}

	public String getyz() {
		return yz;
	}

	public void setyz(String yz) {
		this.yz = yz;
	}

	public String getrz() {
		return rz;
	}

	public void setrz(String rz) {
		this.rz = rz;
	}

	public String getyw() {
		return yw;
	}

	public void setyw(String yw) {
		this.yw = yw;
	}

	public String getrw() {
		return rw;
	}

	public void setrw(String rw) {
		this.rw = rw;
	}

	public String getyd() {
		return yd;
	}

	public void setyd(String yd) {
		this.yd = yd;
	}

	public String geted() {
		return ed;
	}

	public void seted(String ed) {
		this.ed = ed;
	}

}
