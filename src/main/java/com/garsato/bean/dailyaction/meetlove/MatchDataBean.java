/*
 * Mutable holder for one match result: twelve private fields, each with a getter that returns it
 * and a setter that overwrites it, with no validation or derived values. Numeric fields start at
 * 0, the boolean at false and the strings at null, so a reader cannot tell an unset field from one
 * set to those values.
 */
package com.garsato.bean.dailyaction.meetlove;

public class MatchDataBean {
    private int age;
    /**
     * Held as a plain int. Nothing here parses or checks it, so the date encoding is left to
     * whoever sets and reads it.
     */
    private int birthday;
    private String city;
    private int constellation;
    private int free_card;
    private String headshow;
    /**
     * The accessor pair for this field is isIsvip/setIsvip, the is-prefix form for a boolean, not
     * getIsvip.
     */
    private boolean isvip;
    private String nick;
    private int paid_card;
    private int sex;
    /**
     * Kept on the same object as the profile fields, so one instance carries both the values and a
     * status. Nothing in this class reads it.
     */
    private int status_code;
    private String tip;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getConstellation() {
        return constellation;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public int getFree_card() {
        return free_card;
    }

    /**
     * Any int is stored, including negatives. No count invariant is enforced here.
     */
    public void setFree_card(int free_card) {
        this.free_card = free_card;
    }

    public String getHeadshow() {
        return headshow;
    }

    public void setHeadshow(String headshow) {
        this.headshow = headshow;
    }

    public boolean isIsvip() {
        return isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getPaid_card() {
        return paid_card;
    }

    public void setPaid_card(int paid_card) {
        this.paid_card = paid_card;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
