/*
 * Wraps a list of per-user entries, each carrying a user's id, nick, headshow, charm, intimacy,
 * received gift count and lastupdate value. The outer bean only exposes the list, and the nested
 * class holds one entry.
 */
package com.garsato.bean.social;

import java.util.List;

/** 用户关注列表亲密度实体类
 */
public class UsersIntimacyBean {

	private List<FollowIntimacyBean> follow_intimacy;

	public List<FollowIntimacyBean> getFollow_intimacy() {
		return follow_intimacy;
	}

	public void setFollow_intimacy(List<FollowIntimacyBean> follow_intimacy) {
		this.follow_intimacy = follow_intimacy;
	}

	/**
	 * Static, so entries can be created directly, for example by a deserializer, without an
	 * enclosing UsersIntimacyBean instance.
	 */
	public static class FollowIntimacyBean {

		private int charm;

		private String headshow;

		private int intimacy;

		/**
		 * Stored as a plain int; no unit or conversion is applied in this class.
		 */
		private int lastupdate;

		private String nick;

		private int receivegiftcount;

		private int userid;

		public int getCharm() {
			return charm;
		}

		public void setCharm(int charm) {
			this.charm = charm;
		}

		public String getHeadshow() {
			return headshow;
		}

		public void setHeadshow(String headshow) {
			this.headshow = headshow;
		}

		public int getIntimacy() {
			return intimacy;
		}

		public void setIntimacy(int intimacy) {
			this.intimacy = intimacy;
		}

		public int getLastupdate() {
			return lastupdate;
		}

		public void setLastupdate(int lastupdate) {
			this.lastupdate = lastupdate;
		}

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public int getReceivegiftcount() {
			return receivegiftcount;
		}

		public void setReceivegiftcount(int receivegiftcount) {
			this.receivegiftcount = receivegiftcount;
		}

		public int getUserid() {
			return userid;
		}

		public void setUserid(int userid) {
			this.userid = userid;
		}
	}
}
