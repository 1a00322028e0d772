package com.norvitix.entity;

import java.io.Serializable;

/**
 * A word-of-mouth review the user voted for (uid, review id), kept by FinalDb.
 */
public class CarAlibiZan implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String car_alibi_zan;//口碑id
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setCar_alibi_zan(String car_alibi_zan) {
		this.car_alibi_zan = car_alibi_zan;
	}
}
