/*
 * One protocol message: a command name, a JSON payload, and the serial, version and flag header
 * fields. toHolder fills all five from a frame, while sendMessage uses only the command, serial
 * and JSON. It is Serializable so ClientService can put it in a Bundle; the defaults are serial 0,
 * version 1 and flag 0.
 */
package com.garsato.connect;

import java.io.Serializable;

public class MessageHolder implements Serializable {
    private static final long serialVersionUID = 1L;
    private String cmd;
    private String jsondata;
    private int serial = 0;
    private short ver = 1;
    private int flag = 0;


    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
    public String getJson() {
        return jsondata;
    }

    public void setJson(String json) {
        this.jsondata = json;
    }
    public int getSerial() {
        return serial;
    }
    public void setSerial(int serial) {
        this.serial = serial;
    }
    public short getVer() {
        return ver;
    }
    public void setVer(short ver) {
        this.ver = ver;
    }
    public int getFlag() {
        return flag;
    }
    public void setFlag(int flag) {
        this.flag = flag;
    }



}
