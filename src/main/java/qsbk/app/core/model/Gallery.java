package qsbk.app.core.model;

import java.io.Serializable;

public class Gallery implements Serializable {
    public String gallery_url;
    public boolean viewed;
    public int status;
}
