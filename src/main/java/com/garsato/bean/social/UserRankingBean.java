/*
 * Plain holder for two integer ranks, my_rank and op_rank, and an integer status_code, each
 * exposed through a getter and setter with matching snake_case names.
 */
package com.garsato.bean.social;

public class UserRankingBean {

	private int my_rank;

	private int status_code;
	private int op_rank;


	public int getOp_rank() {
		return op_rank;
	}

	public void setOp_rank(int op_rank) {
		this.op_rank = op_rank;
	}

	public int getMy_rank() {
		return my_rank;
	}

	public void setMy_rank(int my_rank) {
		this.my_rank = my_rank;
	}

	public int getStatus_code() {
		return status_code;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}
}
