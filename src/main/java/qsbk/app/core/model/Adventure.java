package qsbk.app.core.model;

import java.io.Serializable;

/** An anchor's 1v1 offer. status: 0 resting, 1 online, 2 on a call. A price of 0 means that mode is off. */
public class Adventure implements Serializable {
    public User author;
    public long price;
    public long audio_price;
    public int status;
    public long room_id;
    public int is1v1;

    public boolean is1v1Anchor() {
        return is1v1 == 1;
    }

    public boolean isBusy() {
        return status == 2;
    }

    public boolean isAudioOnly() {
        return price <= 0 && audio_price > 0;
    }

    public boolean isVideoOnly() {
        return audio_price <= 0 && price > 0;
    }

    /** The same anchor is the same adventure. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Adventure)) return false;
        Adventure other = (Adventure) o;
        return author != null && other.author != null && author.id == other.author.id;
    }

    @Override
    public int hashCode() {
        return author != null ? (int) author.id : 0;
    }
}
