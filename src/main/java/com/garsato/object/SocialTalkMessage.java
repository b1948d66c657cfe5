/*
 * Holds one social chat message with its peer's details as plain fields behind getters and
 * setters, with no logic between them. Strings start empty, type starts at 1, and isFail, duration
 * and localImg start at 0, so a fresh object returns no nulls.
 */
package com.garsato.object;

/**
 * 消息对象
 * 
 * 
 */
public class SocialTalkMessage {
	private String msguserid="";    			//查询该用户私信的uid
	
	private String text="";  					// 消息内容
	private String time="";  					// 消息时间
	
	private String opheadshow=""; 				// 聊天对象的头像
	private String opusernick=""; 				// 聊天对象的昵称
	private String opuserid="";   				// 发起评论的用户uid
	
	/**
	 * This field is a boxed Integer, so if a setter passes null, callers that unbox it throw
	 * NullPointerException.
	 */
	private Integer type = 1; // 消息类型
	private String ref=""; 						// 如关于图片，这里则是图片的地址
	private Integer isFail = 0; // 消息状态：0正常;1失败
	private Integer duration = 0; // 语音类消息的录音长度
	private Integer localImg = 0; //本地表情
	
	public String getText() {
		return text;
	}

	public String getMsguserid() {
		return msguserid;
	}

	public void setMsguserid(String msguserid) {
		this.msguserid = msguserid;
	}

	public String getOpheadshow() {
		return opheadshow;
	}

	public void setOpheadshow(String opheadshow) {
		this.opheadshow = opheadshow;
	}

	public String getOpusernick() {
		return opusernick;
	}

	public void setOpusernick(String opusernick) {
		this.opusernick = opusernick;
	}

	public String getOpuserid() {
		return opuserid;
	}

	public void setOpuserid(String opuserid) {
		this.opuserid = opuserid;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Integer getIsFail() {
		return isFail;
	}

	/**
	 * Stores any value as given; the 0/1 meaning is not checked.
	 */
	public void setIsFail(Integer is_fail) {
		this.isFail = is_fail;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}


	/**
	 * 设置本地图
	 * 
	 * @param localImg
	 */
	public void setLocalImg(Integer localImg) {
		this.localImg = localImg;
	}

	/**
	 * 获取本地图
	 * 
	 * @return
	 */
	public Integer getLocalImg() {
		return localImg;
	}

}
