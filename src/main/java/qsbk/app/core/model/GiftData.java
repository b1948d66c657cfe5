package qsbk.app.core.model;

import java.io.Serializable;

/** A gift of the config list: gd id, pr price in coins, type the gift set (0 all), name; selected in the gift box. */
public class GiftData implements Serializable {
    public long gd;
    public long pr;
    public int type;
    public String name;
    public boolean selected;
}
