/*
 * Describes one shop as public fields, each also reachable through a getter and setter pair that
 * does nothing but read or assign. Because the fields are public, code may bypass the accessors;
 * both paths touch the same storage, so neither can be relied on to enforce a rule. Price, fee and
 * distance values use float, while coordinates use double.
 */
package com.gardelin.merchant.model;

public class Shop {
	/**
	 * Defaults to 0 until set, which looks the same as an explicit id of 0.
	 */
	public int shopid;
	public String loginname;
	public String pwd;
	public String addr;
	/**
	 * A float here, while Config stores distance as a String, so copying between them needs
	 * parsing or formatting.
	 */
	public float distance;
	public String deliverregion;
	/**
	 * Price and fee are floats, which carry binary rounding: 0.1f is not exactly 0.1, so summing
	 * several fees or testing equality can be off in the last digit.
	 */
	public float deliverpice;
	public float deliverfee;
	/**
	 * Rate and per-distance fee are ints, unlike the float delivery price and fee above, so mixing
	 * them in one expression widens the int to float.
	 */
	public int fee_Rate;
	public int distance_Fee;
	public String img;
	public int carouselid;
	public int shopstate;
	/**
	 * The close description is a String, but the field below with a similar name is an int, while
	 * Config keeps the matching message as a String; copying between them needs a conversion.
	 */
	public String shopclosedes;
	public int shopweixinclosedes;
	public int shopselfget;
	public int shopisweixin;
	public int shopisnotcancel;
	public String shopname;
	public String tel;
	public String busitime1;
	public String busiweek;
	public String busitype;
	/**
	 * Coordinates default to 0.0 when unset, and 0.0 is itself a valid coordinate, so an unset
	 * position cannot be told apart from a real one by value alone.
	 */
	public double latitude;
	public double longitude;
	public int shopisdeliver;
	public String qq;
	public int goodrate;
	public int isnotreach;
	public int reachdeliverprice;
	public String shopcode;
	public String shopdes;
	public int checked;
	public int sort;
	public int shoptypeid;
	public String shoptypename;
	public int validsms;

	/**
	 * Accessors simply mirror the public fields; the getters never compute, copy or default
	 * anything.
	 */
	public int getShoptypeid() {
		return shoptypeid;
	}

	public void setShoptypeid(int shoptypeid) {
		this.shoptypeid = shoptypeid;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getBusitime1() {
		return busitime1;
	}

	public void setBusitime1(String busitime1) {
		this.busitime1 = busitime1;
	}

	public String getBusitype() {
		return busitype;
	}

	public void setBusitype(String busitype) {
		this.busitype = busitype;
	}

	public String getBusiweek() {
		return busiweek;
	}

	public void setBusiweek(String busiweek) {
		this.busiweek = busiweek;
	}

	public int getCarouselid() {
		return carouselid;
	}

	public void setCarouselid(int carouselid) {
		this.carouselid = carouselid;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	public float getDeliverfee() {
		return deliverfee;
	}

	public void setDeliverfee(float deliverfee) {
		this.deliverfee = deliverfee;
	}

	public float getDeliverpice() {
		return deliverpice;
	}

	public void setDeliverpice(float deliverpice) {
		this.deliverpice = deliverpice;
	}

	public String getDeliverregion() {
		return deliverregion;
	}

	public void setDeliverregion(String deliverregion) {
		this.deliverregion = deliverregion;
	}

	/**
	 * Returns the raw float, including any rounding error stored with it.
	 */
	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getDistance_Fee() {
		return distance_Fee;
	}

	public void setDistance_Fee(int distance_Fee) {
		this.distance_Fee = distance_Fee;
	}

	public int getFee_Rate() {
		return fee_Rate;
	}

	public void setFee_Rate(int fee_Rate) {
		this.fee_Rate = fee_Rate;
	}

	public int getGoodrate() {
		return goodrate;
	}

	public void setGoodrate(int goodrate) {
		this.goodrate = goodrate;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getIsnotreach() {
		return isnotreach;
	}

	public void setIsnotreach(int isnotreach) {
		this.isnotreach = isnotreach;
	}

	/**
	 * Returns 0.0 if the latitude was never assigned.
	 */
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public int getReachdeliverprice() {
		return reachdeliverprice;
	}

	public void setReachdeliverprice(int reachdeliverprice) {
		this.reachdeliverprice = reachdeliverprice;
	}

	public String getShopclosedes() {
		return shopclosedes;
	}

	public void setShopclosedes(String shopclosedes) {
		this.shopclosedes = shopclosedes;
	}

	public String getShopcode() {
		return shopcode;
	}

	public void setShopcode(String shopcode) {
		this.shopcode = shopcode;
	}

	public String getShopdes() {
		return shopdes;
	}

	public void setShopdes(String shopdes) {
		this.shopdes = shopdes;
	}

	public int getShopid() {
		return shopid;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
	}

	public int getShopisdeliver() {
		return shopisdeliver;
	}

	public void setShopisdeliver(int shopisdeliver) {
		this.shopisdeliver = shopisdeliver;
	}

	public int getShopisnotcancel() {
		return shopisnotcancel;
	}

	public void setShopisnotcancel(int shopisnotcancel) {
		this.shopisnotcancel = shopisnotcancel;
	}

	public int getShopisweixin() {
		return shopisweixin;
	}

	public void setShopisweixin(int shopisweixin) {
		this.shopisweixin = shopisweixin;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public int getShopselfget() {
		return shopselfget;
	}

	public void setShopselfget(int shopselfget) {
		this.shopselfget = shopselfget;
	}

	public int getShopstate() {
		return shopstate;
	}

	public void setShopstate(int shopstate) {
		this.shopstate = shopstate;
	}

	public String getShoptypename() {
		return shoptypename;
	}

	public void setShoptypename(String shoptypename) {
		this.shoptypename = shoptypename;
	}

	public int getShopweixinclosedes() {
		return shopweixinclosedes;
	}

	public void setShopweixinclosedes(int shopweixinclosedes) {
		this.shopweixinclosedes = shopweixinclosedes;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getValidsms() {
		return validsms;
	}

	public void setValidsms(int validsms) {
		this.validsms = validsms;
	}

}
