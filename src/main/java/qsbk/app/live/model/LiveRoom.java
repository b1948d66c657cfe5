/*
 * Plain serializable holder of live-room fields read and written directly; the one-argument
 * constructor sets only roomID and leaves the rest at defaults.
 */
package qsbk.app.live.model;

import java.io.Serializable;
import java.util.Map;

public class LiveRoom implements Serializable {
	public long  roomID;
	public long  balance;
	public Map<String, String> template;
	public LiveRoomStatus      room_status;
	public String sys_msg;

	public String srvIP;
	public String decor;
	public double distance;

	public LiveRoom() {}
	public LiveRoom(long roomID) { this.roomID = roomID; }
}
