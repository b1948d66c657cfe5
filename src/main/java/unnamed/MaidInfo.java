/*
 * Holds a profile as mutable fields: seven strings that start empty and four Integer counters,
 * with level starting at 1 and coinCount, rank and fans at 0. Every field has a getter and a
 * setter, and the setters accept null, which replaces the non-null default.
 */
package unnamed;

public class MaidInfo {
    private String title = "";
    private String summary = "";
    private String greeting = "";
    /**
     * birthday is kept as free text, and no format is checked.
     */
    private String birthday = "";
    private String hobby = "";
    private String signature = "";
    private Integer level = 1;
    private String tagline = "";
    /**
     * Boxed Integer values: a caller that unboxes getCoinCount, getRank or getFans into an int
     * gets NullPointerException after a null was set.
     */
    private Integer coinCount = 0;
    private Integer rank = 0;
    private Integer fans = 0;

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public Integer getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(Integer coinCount) {
        this.coinCount = coinCount;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setFans(Integer fans) {
        this.fans = fans;
    }

    public Integer getFans() {
        return fans;
    }
}
