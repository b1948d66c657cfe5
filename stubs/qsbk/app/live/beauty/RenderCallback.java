/* Stand-in for the live beauty (face filter) module: the renderer's owner (the stand-in renderer calls nothing on it). */
package qsbk.app.live.beauty;

public interface RenderCallback {
}
