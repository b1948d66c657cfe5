package unnamed;

/**
 * One gift bag of the gift panel: price text as shown, name and drawable.
 */
public class GiftBagItem {
    private String price;
    private String name;
    private int image;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
