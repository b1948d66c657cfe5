package qsbk.app.core.model;

import java.io.Serializable;

public class CoverVideo implements Serializable {
    public String source;
    public String thumbnail;
}
