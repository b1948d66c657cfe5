package unnamed;

/**
 * A prop offered in the pay dialog: price in hundredths, count, drawable and name.
 */
public class PropInfo {
    private int price;
    private int count;
    private int imageRes;
    private String name;

    public int getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getName() {
        return name;
    }
}
