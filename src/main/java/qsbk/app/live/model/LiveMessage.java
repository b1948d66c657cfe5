package qsbk.app.live.model;

import java.io.Serializable;

/**
 * One WebSocket message of a 1v1 room, sent and received as JSON: {"type":..,"from":..,"name":..,"c":{..}}.
 * type: CHAT (c.text), GIFT (c.gift_id, c.to_source, c.to_id), COMMAND (c.command), DIAL (c.req, see
 * DialRequestType, c.call_type, c.round_id, c.channel, c.width, c.height), CALL_DATA (c.total_time
 * seconds, c.income, c.coupon), BALANCE (c.balance), BALANCE_ALERT (c.duration seconds, c.text),
 * PRICE (c.price, c.audio_price).
 */
public class LiveMessage implements Serializable {
    public static final int CHAT = 1, GIFT = 2, COMMAND = 3, DIAL = 4, CALL_DATA = 5, BALANCE = 6, BALANCE_ALERT = 7, PRICE = 8;

    public int type;
    public long from;
    public String name;
    public Content c = new Content();

    public static class Content implements Serializable {
        public String text;
        public long gift_id, to_source, to_id;
        public int command;
        public int req, call_type;
        public long round_id;
        public String channel;
        public int width, height;
        public long total_time, income, coupon;
        public long balance, duration;
        public long price, audio_price;
    }

    public LiveMessage() {
    }

    public LiveMessage(int type) {
        this.type = type;
    }

    public Content getLiveMessageContent() {
        return c;
    }

    public static LiveMessage createChatMessage(long from, String name, String text) {
        LiveMessage message = new LiveMessage(CHAT);
        message.from = from;
        message.name = name;
        message.c.text = text;
        return message;
    }

    public static LiveMessage createGiftMessage(long from, long giftId, long toSource, long toId) {
        LiveMessage message = new LiveMessage(GIFT);
        message.from = from;
        message.c.gift_id = giftId;
        message.c.to_source = toSource;
        message.c.to_id = toId;
        return message;
    }
}
