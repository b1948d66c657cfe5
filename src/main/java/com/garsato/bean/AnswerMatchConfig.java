/*
 * Collects string constants, each starting with "db_", that name stored entries for the answer
 * contest: the end reminder and today's display flag, activity time, user and pay info, VIP
 * winners and the date they were fetched, and ranking data with its refresh times.
 */
package com.garsato.bean;

/** 答题竞赛配置文件 */
public class AnswerMatchConfig {
	public static final String REMIND_END = "db_remind_end";

	public static final String TODAY_SHOW = "db_today_show";

	public static final String ACTIVITY_TIME = "db_activity_time";
	public static final String USER_INFO = "db_user_info";
	public static final String PAY_INFO = "db_pay_info";
	public static final String VIP_WINNERS = "db_vip_winners";
	public static final String VIP_WINNERS_GET_DATE = "db_vip_winners_get_date";
	public static final String RANKINGS_REFRESH_TIME = "db_rankings_refresh_time ";
	public static final String RANKINGS_TOP_USER = "db_ranking_top_user";
	public static final String RANKINGS_TOP_USER_REFRESH_TIME = "db_rankings_top_user_refresh_time ";
	public static final String RANKING_LIST = "db_ranking_list";
}
