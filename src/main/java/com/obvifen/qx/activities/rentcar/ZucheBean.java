package com.obvifen.qx.activities.rentcar;

// 司机列表条目
public class ZucheBean {
	String name;// 名字
	String distance;// 距离
	String km;// 公里数
}
