/*
 * Holds a user record response: an int ret code and a DataBean with profile strings, many int
 * fields, a nested ExchangeBean, two untyped Object fields and a list of ListBean rows. Gson's
 * SerializedName binds the numeric JSON keys "1", "2" and "3" to the _$-prefixed fields inside
 * ExchangeBean, since those keys cannot be Java field names. Every other field has no annotation,
 * so it is matched by its own name under Gson's default naming. All classes only store values and
 * check nothing, and the nested classes are static so Gson can build them without an enclosing
 * instance.
 */
package com.garsato.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class UserInfoBean {

    /**
     * Null until set or filled, and also null when the input has no data key.
     */
    private DataBean data;
    /**
     * Unlike the retCode and retMsg pair in SignInfoBean and UserRankingBean, this envelope
     * carries a single int code and no message.
     */
    private int ret;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public static class DataBean {

        /**
         * Every int here defaults to 0, so a field absent from the input cannot be told apart from
         * one that was sent as 0.
         */
        private int status;
        private String openid;
        private int userid;
        private int age;
        private String nick;
        private String headshow;
        private String hobby;
        private String city;
        private String description;
        /**
         * These int fields store what is sent with no conversion. An int tops out at 2147483647,
         * and Gson rejects a larger number with an exception instead of wrapping it.
         */
        private int blocktime;
        private int lastgot;
        private int lastexchangetime;
        private int lastreceivetime;
        private int lastaccesschat;
        /**
         * Null when the input has no exchange object; otherwise it holds up to two sub-objects,
         * under the keys "1" and "2".
         */
        private ExchangeBean exchange;
        private int channelid;
        private int createtime;
        private int lastupdate;
        private int sex;
        private int charm;
        private int birthday;
        /**
         * Typed as Object so Gson accepts any shape here. With default settings an object becomes
         * a map, an array a list, a number a Double and a string a String, so readers must check
         * the runtime type before casting.
         */
        private Object convertible;
        /**
         * A separate String field beside convertible. The class does not derive one from the
         * other, so setting one leaves the other unchanged, and the same holds for exchange_str
         * and receive_str.
         */
        private String convertible_str;
        private String exchange_str;
        private String geolocation;
        private String location;
        private String tag;
        private String voice_ref;
        private int voice_length;
        private int voice_status;
        /**
         * Handled the same untyped way as convertible: the runtime class depends on the input
         * shape, so 5 arrives as the Double 5.0, not as an Integer.
         */
        private Object receive;
        private int receivegiftcount;
        private String receive_str;
        /**
         * Rows of ListBean, null when absent. The getter hands out this same list rather than a
         * copy.
         */
        private List<ListBean> list;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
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

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getBlocktime() {
            return blocktime;
        }

        public void setBlocktime(int blocktime) {
            this.blocktime = blocktime;
        }

        public int getLastgot() {
            return lastgot;
        }

        public void setLastgot(int lastgot) {
            this.lastgot = lastgot;
        }

        public int getLastexchangetime() {
            return lastexchangetime;
        }

        public void setLastexchangetime(int lastexchangetime) {
            this.lastexchangetime = lastexchangetime;
        }

        public int getLastreceivetime() {
            return lastreceivetime;
        }

        public void setLastreceivetime(int lastreceivetime) {
            this.lastreceivetime = lastreceivetime;
        }

        public int getLastaccesschat() {
            return lastaccesschat;
        }

        public void setLastaccesschat(int lastaccesschat) {
            this.lastaccesschat = lastaccesschat;
        }

        public ExchangeBean getExchange() {
            return exchange;
        }

        public void setExchange(ExchangeBean exchange) {
            this.exchange = exchange;
        }

        public int getChannelid() {
            return channelid;
        }

        public void setChannelid(int channelid) {
            this.channelid = channelid;
        }

        public int getCreatetime() {
            return createtime;
        }

        public void setCreatetime(int createtime) {
            this.createtime = createtime;
        }

        public int getLastupdate() {
            return lastupdate;
        }

        public void setLastupdate(int lastupdate) {
            this.lastupdate = lastupdate;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getCharm() {
            return charm;
        }

        public void setCharm(int charm) {
            this.charm = charm;
        }

        public int getBirthday() {
            return birthday;
        }

        public void setBirthday(int birthday) {
            this.birthday = birthday;
        }

        public Object getConvertible() {
            return convertible;
        }

        public void setConvertible(Object convertible) {
            this.convertible = convertible;
        }

        public String getConvertible_str() {
            return convertible_str;
        }

        public void setConvertible_str(String convertible_str) {
            this.convertible_str = convertible_str;
        }

        public String getExchange_str() {
            return exchange_str;
        }

        public void setExchange_str(String exchange_str) {
            this.exchange_str = exchange_str;
        }

        public String getGeolocation() {
            return geolocation;
        }

        public void setGeolocation(String geolocation) {
            this.geolocation = geolocation;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getVoice_ref() {
            return voice_ref;
        }

        public void setVoice_ref(String voice_ref) {
            this.voice_ref = voice_ref;
        }

        public int getVoice_length() {
            return voice_length;
        }

        public void setVoice_length(int voice_length) {
            this.voice_length = voice_length;
        }

        public int getVoice_status() {
            return voice_status;
        }

        public void setVoice_status(int voice_status) {
            this.voice_status = voice_status;
        }

        public Object getReceive() {
            return receive;
        }

        public void setReceive(Object receive) {
            this.receive = receive;
        }

        public String getReceive_str() {
            return receive_str;
        }

        /**
         * The parameter is named str but sets receive_str, and it is the field name, not this
         * parameter, that Gson matches.
         */
        public void setReceive_str(String str) {
            this.receive_str = str;
        }

        public int getReceivegiftcount() {
            return receivegiftcount;
        }

        public void setReceivegiftcount(int receivegiftcount) {
            this.receivegiftcount = receivegiftcount;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Binds a JSON object whose keys are numbers: "1" fills _$1 and "2" fills _$2. Gson's
         * default reflection mapping ignores any other key.
         */
        public static class ExchangeBean {

            /**
             * Without this annotation Gson would look for a key spelled _$1, which the numeric key
             * never matches, so the field would stay null.
             */
            @SerializedName(value = "1")
            private _1Bean _$1;
            @SerializedName(value = "2")
            private _2Bean _$2;

            public _1Bean get_$1() {
                return _$1;
            }

            public void set_$1(_1Bean bean) {
                this._$1 = bean;
            }

            public _2Bean get_$2() {
                return _$2;
            }

            public void set_$2(_2Bean bean) {
                this._$2 = bean;
            }

            /**
             * Two int values under the keys "1" and "2"; a missing key leaves its field at 0.
             */
            public static class _1Bean {

                @SerializedName(value = "1")
                private int _$1;
                @SerializedName(value = "2")
                private int _$2;

                public int get_$1() {
                    return _$1;
                }

                public void set_$1(int value) {
                    this._$1 = value;
                }

                public int get_$2() {
                    return _$2;
                }

                public void set_$2(int value) {
                    this._$2 = value;
                }
            }

            /**
             * Differs from _1Bean in its second key: it reads "1" and "3", not "2", so a "2" key
             * is dropped here.
             */
            public static class _2Bean {

                @SerializedName(value = "1")
                private int _$1;
                @SerializedName(value = "3")
                private int _$3;

                public int get_$1() {
                    return _$1;
                }

                public void set_$1(int value) {
                    this._$1 = value;
                }

                public int get_$3() {
                    return _$3;
                }

                public void set_$3(int value) {
                    this._$3 = value;
                }
            }
        }

        /**
         * One entry of list, with string path and thumb values and int fields that default to 0
         * when absent.
         */
        public static class ListBean {

            private int id;
            private int userid;
            private String path;
            private String thumb;
            private int adminid;
            private int createtime;
            private int status;
            private int lastupdate;
            /**
             * An int, not a boolean, so any number sent is kept as it is with no check on its
             * range.
             */
            private int cover;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getUserid() {
                return userid;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public int getAdminid() {
                return adminid;
            }

            public void setAdminid(int adminid) {
                this.adminid = adminid;
            }

            public int getCreatetime() {
                return createtime;
            }

            public void setCreatetime(int createtime) {
                this.createtime = createtime;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getLastupdate() {
                return lastupdate;
            }

            public void setLastupdate(int lastupdate) {
                this.lastupdate = lastupdate;
            }

            public int getCover() {
                return cover;
            }

            public void setCover(int cover) {
                this.cover = cover;
            }
        }
    }

}
