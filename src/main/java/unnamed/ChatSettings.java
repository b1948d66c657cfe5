/*
 * Holds one chat configuration as mutable fields with non-null defaults: empty strings, mode 1,
 * stage and level 0, and enabled true. Setters store whatever they are given, including null, so
 * the non-null defaults hold only until a setter is passed null.
 */
package unnamed;

public class ChatSettings {
    private String name = "";
    private String detail = "";
    /**
     * Boxed Integer, so getMode returns null after setMode(null), and unboxing that result into an
     * int throws NullPointerException.
     */
    private Integer mode = 1;
    private String tone = "";
    private String voice = "";
    private Integer stage = 0;
    private Integer level = 0;
    private String note = "";
    /**
     * The only primitive field, so it can never be null.
     */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public String getTone() {
        return tone;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public Integer getStage() {
        return stage;
    }

    public void setStage(Integer stage) {
        this.stage = stage;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
