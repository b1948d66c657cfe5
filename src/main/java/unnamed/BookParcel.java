/*
 * Carries nine book fields across Android Parcel boundaries: writeToParcel writes them in a fixed
 * order, and the private Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The public no-argument constructor and the setters build an instance before it is
 * written.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class BookParcel implements Parcelable {

    /**
     * Android looks up this public static CREATOR field to rebuild instances; newArray only
     * allocates an array of the requested size whose slots are null.
     */
    public static final Creator<BookParcel> CREATOR = new Creator<BookParcel>() {
        @Override
        public BookParcel createFromParcel(Parcel in) {
            return new BookParcel(in);
        }

        @Override
        public BookParcel[] newArray(int size) {
            return new BookParcel[size];
        }
    };

    /**
     * Fields default to null or 0 until set; writeString and readString carry null strings through
     * the parcel.
     */
    private String name;
    private int pageCount;
    private String author;
    private int chapterCount;
    private String coverUrl;
    private String description;
    private String category;
    private int version;
    private String publisher;

    public BookParcel() {
    }

    /**
     * Reads must mirror writeToParcel exactly, because Parcel values carry no names: moving or
     * adding a field on one side only shifts every later read, for example reading an int where a
     * string was written.
     */
    private BookParcel(Parcel in) {
        name = in.readString();
        pageCount = in.readInt();
        author = in.readString();
        chapterCount = in.readInt();
        coverUrl = in.readString();
        description = in.readString();
        category = in.readString();
        version = in.readInt();
        publisher = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(pageCount);
        dest.writeString(author);
        dest.writeInt(chapterCount);
        dest.writeString(coverUrl);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeInt(version);
        dest.writeString(publisher);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }
}
