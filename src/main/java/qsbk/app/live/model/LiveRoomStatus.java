package qsbk.app.live.model;

import java.io.Serializable;

/** The room's state from the live server: 0 closed, 1 open. */
public class LiveRoomStatus implements Serializable {
    public int status;
}
