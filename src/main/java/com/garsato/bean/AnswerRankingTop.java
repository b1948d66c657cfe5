package com.garsato.bean;

import java.util.List;

/**
 * No setters or assigning constructor, so fields keep their Java defaults unless filled
 * reflectively.
 */
public class AnswerRankingTop {
	private int ret;
	private String msg;
	private List<TopUser> data;

	/**
	 * @return the data
	 */
	public List<TopUser> getData() {
		return data;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @return the ret
	 */
	public int getRet() {
		return ret;
	}

	/**
	 * Non-static inner class: every TopUser holds a reference to an enclosing AnswerRankingTop.
	 */
	public class TopUser {
		private String nick;
		private String path;
		private int index;
		private int right_num;
		private int score;
		private int userid;

		/**
		 * @return the index
		 */
		public int getIndex() {
			return index;
		}

		/**
		 * @return the nick
		 */
		public String getNick() {
			return nick;
		}

		/**
		 * @return the path
		 */
		public String getPath() {
			return path;
		}

		/**
		 * @return the right_num
		 */
		public int getRight_num() {
			return right_num;
		}

		/**
		 * @return the score
		 */
		public int getScore() {
			return score;
		}

		/**
		 * @return the userid
		 */
		public int getUserid() {
			return userid;
		}
	};
}
