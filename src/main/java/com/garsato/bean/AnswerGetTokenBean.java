/*
 * Holds a user's token total and free and paid card counts.
 */
package com.garsato.bean;

public class AnswerGetTokenBean {
	public int token; // 用户拥有的token
	public int freeCard;
	public int payCard;
}
