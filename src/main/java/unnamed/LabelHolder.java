/*
 * Wraps one string, fixed at construction, behind a read-only getter.
 */
package unnamed;

public class LabelHolder {
    private String text;
    public LabelHolder(String text) {
        this.text=text;
    }
    public String getText(){
        return text;
    }
}
