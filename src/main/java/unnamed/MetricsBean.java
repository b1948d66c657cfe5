/*
 * Plain holder for four numbers, three int and one float, all starting at zero, with no range
 * checks in the setters.
 */
package unnamed;

public class MetricsBean {
    private int level;
    /**
     * A float keeps about seven significant decimal digits, so very large or very fine scale
     * values round.
     */
    private float scale;
    private int rank;
    private int score;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
