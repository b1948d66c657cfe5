package qsbk.app.live.model;

/** The beauty renderer's colour filters, by the names it takes. */
public enum FilterType {
    origin, ziran, danya, fennen, qingxin, hongrun
}
