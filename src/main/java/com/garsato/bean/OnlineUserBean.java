/*
 * Models a response with an int ret and a data object, where data holds one MaidBean and a list of
 * ListBean entries. The two nested record types share 22 property names but are separate classes
 * with no common supertype; ListBean adds six names of its own and MaidBean adds seven. Nearly
 * every property is a String even when it holds a count or an age, so callers parse text
 * themselves, and constellation in ListBean is the only int. All members are plain getters and
 * setters with no validation.
 */
package com.garsato.bean;

import java.util.List;

public class OnlineUserBean {
    /**
     * Primitive int, so an absent value reads as 0, the same as an explicit 0.
     */
    private int ret;
    /**
     * Null until set; a chain such as getData().getList() throws NullPointerException when data is
     * missing.
     */
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Groups the single maid object with the list; both fields start null and are independent, so
     * either may be present without the other.
     */
    public static class DataBean {
        private MaidBean maid;
        /**
         * setList keeps the caller's reference rather than a copy, and order is whatever the
         * supplied list has; null and an empty list are stored as given and read back differently.
         */
        private List<ListBean> list;

        public MaidBean getMaid() {
            return maid;
        }

        public void setMaid(MaidBean maid) {
            this.maid = maid;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Each entry has 28 properties; 27 are String and only constellation is int.
         */
        public static class ListBean {
            /**
             * Held as text, so ordering by age compares strings: "25" sorts before "9" because '2'
             * precedes '9', unless the value is first parsed, for example with Integer.parseInt,
             * which throws NumberFormatException on non-digit text.
             */
            private String age;
            private String birthday;
            private String blocktime;
            private String channelid;
            private String charm;
            private String city;
            /**
             * The one int in this class: 0 when never set, with no range check on what
             * setConstellation accepts.
             */
            private int constellation;
            /**
             * Time values such as createtime, lastupdate and lastaccesschat are stored as raw text
             * with no parsing or time zone handling.
             */
            private String createtime;
            private String description;
            /**
             * location and geolocation are two separate strings; nothing here derives one from the
             * other or parses coordinates.
             */
            private String geolocation;
            private String headshow;
            private String hobby;
            /**
             * id and userid are two independent strings; nothing here keeps them equal or related.
             */
            private String id;
            /**
             * String here, while RankingBean in this package holds isvip as int, so values moved
             * between the two need conversion.
             */
            private String isvip;
            private String lastaccesschat;
            private String lastgot;
            private String lastupdate;
            private String location;
            private String nick;
            private String openid;
            /**
             * Counts held as text: joining receivegiftcount "3" and totalGift "4" with + gives
             * "34", not 7, so both must be parsed before arithmetic.
             */
            private String receivegiftcount;
            /**
             * sex is a String here but an int in RankingBean, so comparing the two needs a
             * conversion such as String.valueOf on the int.
             */
            private String sex;
            private String status;
            /**
             * A single String here, whereas RankingBean keeps tag as List<String>; no splitting
             * into parts happens in this class.
             */
            private String tag;
            private String totalGift;
            private String userid;
            /**
             * vipfee is text here and in RankingBean, so arithmetic on it needs parsing first;
             * this class never converts it.
             */
            private String vipfee;
            private String voicedesc;

            public String getAge() {
                return age;
            }

            /**
             * Accepts any string, including null, with no format or range check; the same holds
             * for every setter in both nested classes.
             */
            public void setAge(String age) {
                this.age = age;
            }

            public String getBirthday() {
                return birthday;
            }

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public String getBlocktime() {
                return blocktime;
            }

            public void setBlocktime(String blocktime) {
                this.blocktime = blocktime;
            }

            public String getChannelid() {
                return channelid;
            }

            public void setChannelid(String channelid) {
                this.channelid = channelid;
            }

            public String getCharm() {
                return charm;
            }

            public void setCharm(String charm) {
                this.charm = charm;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            /**
             * Returns a primitive, so unlike the String getters around it this one cannot yield
             * null.
             */
            public int getConstellation() {
                return constellation;
            }

            public void setConstellation(int constellation) {
                this.constellation = constellation;
            }

            public String getCreatetime() {
                return createtime;
            }

            public void setCreatetime(String createtime) {
                this.createtime = createtime;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getGeolocation() {
                return geolocation;
            }

            public void setGeolocation(String geolocation) {
                this.geolocation = geolocation;
            }

            public String getHeadshow() {
                return headshow;
            }

            public void setHeadshow(String headshow) {
                this.headshow = headshow;
            }

            public String getHobby() {
                return hobby;
            }

            public void setHobby(String hobby) {
                this.hobby = hobby;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getIsvip() {
                return isvip;
            }

            public void setIsvip(String isvip) {
                this.isvip = isvip;
            }

            public String getLastaccesschat() {
                return lastaccesschat;
            }

            public void setLastaccesschat(String lastaccesschat) {
                this.lastaccesschat = lastaccesschat;
            }

            public String getLastgot() {
                return lastgot;
            }

            public void setLastgot(String lastgot) {
                this.lastgot = lastgot;
            }

            public String getLastupdate() {
                return lastupdate;
            }

            public void setLastupdate(String lastupdate) {
                this.lastupdate = lastupdate;
            }

            public String getLocation() {
                return location;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            public String getNick() {
                return nick;
            }

            public void setNick(String nick) {
                this.nick = nick;
            }

            public String getOpenid() {
                return openid;
            }

            public void setOpenid(String openid) {
                this.openid = openid;
            }

            public String getReceivegiftcount() {
                return receivegiftcount;
            }

            public void setReceivegiftcount(String receivegiftcount) {
                this.receivegiftcount = receivegiftcount;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public String getTotalGift() {
                return totalGift;
            }

            public void setTotalGift(String totalGift) {
                this.totalGift = totalGift;
            }

            public String getUserid() {
                return userid;
            }

            public void setUserid(String userid) {
                this.userid = userid;
            }

            public String getVipfee() {
                return vipfee;
            }

            public void setVipfee(String vipfee) {
                this.vipfee = vipfee;
            }

            public String getVoicedesc() {
                return voicedesc;
            }

            public void setVoicedesc(String voicedesc) {
                this.voicedesc = voicedesc;
            }
        }

        /**
         * 29 String properties; compared with ListBean it lacks constellation, id, isvip,
         * totalGift, vipfee and voicedesc, and adds extdata, giftnum, lastexchangetime,
         * lastreceivetime, length, offical and ref.
         */
        public static class MaidBean {
            private String age;
            private String birthday;
            private String blocktime;
            private String channelid;
            private String charm;
            private String city;
            private String createtime;
            private String description;
            /**
             * Kept as an opaque string; this class does no parsing of its content.
             */
            private String extdata;
            private String geolocation;
            /**
             * giftnum is text like the other counts, so compare or add it only after parsing.
             */
            private String giftnum;
            private String headshow;
            private String hobby;
            private String lastaccesschat;
            /**
             * lastexchangetime and lastreceivetime are plain strings with no date parsing, so
             * ordering them as strings only matches time order when both share one fixed-width
             * format.
             */
            private String lastexchangetime;
            private String lastgot;
            private String lastreceivetime;
            private String lastupdate;
            /**
             * length is just another String property; getLength returns the stored text, not a
             * size computed by this class.
             */
            private String length;
            private String location;
            private String nick;
            /**
             * Spelled offical in field, getter and setter alike; renaming any of them changes the
             * JavaBeans property name that reflection-based binding would look up.
             */
            private String offical;
            private String openid;
            private String receivegiftcount;
            private String ref;
            private String sex;
            private String status;
            private String tag;
            /**
             * Same name and type as ListBean's userid, so matching the maid to a list entry by
             * userid needs equals, since == on two String objects compares references.
             */
            private String userid;

            public String getAge() {
                return age;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public String getBirthday() {
                return birthday;
            }

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public String getBlocktime() {
                return blocktime;
            }

            public void setBlocktime(String blocktime) {
                this.blocktime = blocktime;
            }

            public String getChannelid() {
                return channelid;
            }

            public void setChannelid(String channelid) {
                this.channelid = channelid;
            }

            public String getCharm() {
                return charm;
            }

            public void setCharm(String charm) {
                this.charm = charm;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public String getCreatetime() {
                return createtime;
            }

            public void setCreatetime(String createtime) {
                this.createtime = createtime;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getExtdata() {
                return extdata;
            }

            public void setExtdata(String extdata) {
                this.extdata = extdata;
            }

            public String getGeolocation() {
                return geolocation;
            }

            public void setGeolocation(String geolocation) {
                this.geolocation = geolocation;
            }

            public String getGiftnum() {
                return giftnum;
            }

            public void setGiftnum(String giftnum) {
                this.giftnum = giftnum;
            }

            public String getHeadshow() {
                return headshow;
            }

            public void setHeadshow(String headshow) {
                this.headshow = headshow;
            }

            public String getHobby() {
                return hobby;
            }

            public void setHobby(String hobby) {
                this.hobby = hobby;
            }

            public String getLastaccesschat() {
                return lastaccesschat;
            }

            public void setLastaccesschat(String lastaccesschat) {
                this.lastaccesschat = lastaccesschat;
            }

            public String getLastexchangetime() {
                return lastexchangetime;
            }

            public void setLastexchangetime(String lastexchangetime) {
                this.lastexchangetime = lastexchangetime;
            }

            public String getLastgot() {
                return lastgot;
            }

            public void setLastgot(String lastgot) {
                this.lastgot = lastgot;
            }

            public String getLastreceivetime() {
                return lastreceivetime;
            }

            public void setLastreceivetime(String lastreceivetime) {
                this.lastreceivetime = lastreceivetime;
            }

            public String getLastupdate() {
                return lastupdate;
            }

            public void setLastupdate(String lastupdate) {
                this.lastupdate = lastupdate;
            }

            public String getLength() {
                return length;
            }

            public void setLength(String length) {
                this.length = length;
            }

            public String getLocation() {
                return location;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            public String getNick() {
                return nick;
            }

            public void setNick(String nick) {
                this.nick = nick;
            }

            public String getOffical() {
                return offical;
            }

            public void setOffical(String offical) {
                this.offical = offical;
            }

            public String getOpenid() {
                return openid;
            }

            public void setOpenid(String openid) {
                this.openid = openid;
            }

            public String getReceivegiftcount() {
                return receivegiftcount;
            }

            public void setReceivegiftcount(String receivegiftcount) {
                this.receivegiftcount = receivegiftcount;
            }

            public String getRef() {
                return ref;
            }

            public void setRef(String ref) {
                this.ref = ref;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            /**
             * May return null when userid was never set, so call equals on a side known to be
             * non-null when comparing.
             */
            public String getUserid() {
                return userid;
            }

            public void setUserid(String userid) {
                this.userid = userid;
            }
        }
    }
}
