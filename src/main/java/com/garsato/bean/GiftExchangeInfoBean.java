/*
 * Holds a result with an int code and two lists, gifts (each entry carrying its own requirements
 * list) and user_gifts. Entries in all three lists refer to gifts only by int giftid, and no map
 * or link joins them, so relating a requirement to a user_gifts entry means matching giftid values
 * by hand. Every type is a plain property holder with no logic.
 */
package com.garsato.bean;

import java.util.List;

public class GiftExchangeInfoBean extends JsonRpcBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private int code;
        private List<GiftsBean> gifts;
        /**
         * Field and accessors keep the underscore name user_gifts; renaming any of them changes
         * the JavaBeans property name that reflective binding would use.
         */
        private List<UserGiftsBean> user_gifts;

        public int getCode() {
            return code;
        }

        public List<GiftsBean> getGifts() {
            return gifts;
        }

        public List<UserGiftsBean> getUser_gifts() {
            return user_gifts;
        }

        public void setCode(int code) {
            this.code = code;
        }

        /**
         * Stores the reference as given: null leaves getGifts returning null, and entries with
         * duplicate giftid values are kept, not merged.
         */
        public void setGifts(List<GiftsBean> gifts) {
            this.gifts = gifts;
        }

        public void setUser_gifts(List<UserGiftsBean> user_gifts) {
            this.user_gifts = user_gifts;
        }

        public static class GiftsBean {
            private int giftid;
            private String name;
            private String pic;
            /**
             * Plain int with no range check; left at 0 when never set, so a missing value and an
             * explicit 0 read the same.
             */
            private int qualify;
            /**
             * An empty list yields no requirements, while a null list makes a plain for-each over
             * getRequirements throw NullPointerException.
             */
            private List<RequirementsBean> requirements;

            public int getGiftid() {
                return giftid;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public int getQualify() {
                return qualify;
            }

            public List<RequirementsBean> getRequirements() {
                return requirements;
            }

            public void setGiftid(int giftid) {
                this.giftid = giftid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public void setQualify(int qualify) {
                this.qualify = qualify;
            }

            public void setRequirements(List<RequirementsBean> requirements) {
                this.requirements = requirements;
            }

            /**
             * Same (giftid, amount) shape as ExchangeGiftBean's GiftBean but a separate class, so
             * values cannot be passed between them without copying each field.
             */
            public static class RequirementsBean {
                private int amount;
                private int giftid;

                public int getAmount() {
                    return amount;
                }

                public int getGiftid() {
                    return giftid;
                }

                public void setAmount(int amount) {
                    this.amount = amount;
                }

                public void setGiftid(int giftid) {
                    this.giftid = giftid;
                }
            }
        }

        public static class UserGiftsBean {
            private int amount;
            private int giftid;
            /**
             * total sits beside amount as a separate int; nothing here relates the two, for
             * example by checking that amount does not exceed total.
             */
            private int total;

            public int getAmount() {
                return amount;
            }

            public int getGiftid() {
                return giftid;
            }

            public int getTotal() {
                return total;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }

            public void setGiftid(int giftid) {
                this.giftid = giftid;
            }

            public void setTotal(int total) {
                this.total = total;
            }
        }
    }
}
