package com.garsato.bean;

import java.util.List;

/**
 * Server reply to one answered question: status in ret and msg, then token and card counts.
 */
public class AnswerGetMessageBean {
	public String ref; // 标识符
	public String query; //搜索的问题
	public String message; // 回复的消息
	public String msg; // 服务器端的状态信息
	public int ret; // 服务器端的返回码
	public int isError; // 客户端是否回答错误
	public int tokenAdd; // 用户又答对了几题
	public int tokenCount; // 用户目前的总token
	public List<String> answerList; // 用户答题列表
	public int freeCard;
	public int payCard;
	public boolean lastTimeIsError;//上一次是否错误
}
