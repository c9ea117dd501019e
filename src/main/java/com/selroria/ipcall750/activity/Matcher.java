package com.selroria.ipcall750.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact in the dial pad search: its pinyin for T9 matching and the ranges of the current hit
 * to highlight in the name and in one of its phones.
 */
public class Matcher {
	String			id;
	String			name;
	String			pinYin;
	String			firsterOfPinYin;
	int[]			pinYinFirstPosition;
	int				nameStart;
	int				nameEnd;
	List<String>	phones	= new ArrayList<String>();
	Integer			phonePosition;
	int				phoneStart;
	int				phoneEnd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getFirsterOfPinYin() {
		return firsterOfPinYin;
	}

	public void setFirsterOfPinYin(String firsterOfPinYin) {
		this.firsterOfPinYin = firsterOfPinYin;
	}

	public int[] getPinYinFirstPosition() {
		return pinYinFirstPosition;
	}

	public void setPinYinFirstPosition(int[] pinYinFirstPosition) {
		this.pinYinFirstPosition = pinYinFirstPosition;
	}

	public int getNameStart() {
		return nameStart;
	}

	public void setNameStart(int nameStart) {
		this.nameStart = nameStart;
	}

	public int getNameEnd() {
		return nameEnd;
	}

	public void setNameEnd(int nameEnd) {
		this.nameEnd = nameEnd;
	}

	public List<String> getPhones() {
		return phones;
	}

	public void addPhone(String phone) {
		phones.add(phone);
	}

	/**
	 * Index in getPhones() of the phone that matched, or null.
	 */
	public Integer getPhonePosition() {
		return phonePosition;
	}

	public void setPhonePosition(Integer phonePosition) {
		this.phonePosition = phonePosition;
	}

	public int getPhoneStart() {
		return phoneStart;
	}

	public void setPhoneStart(int phoneStart) {
		this.phoneStart = phoneStart;
	}

	public int getPhoneEnd() {
		return phoneEnd;
	}

	public void setPhoneEnd(int phoneEnd) {
		this.phoneEnd = phoneEnd;
	}
}
