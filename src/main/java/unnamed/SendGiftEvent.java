package unnamed;

import com.garsato.bean.dailyaction.night.NightInteractBean;

/**
 * EventBus message posted after a night gift or action is used (GiftDialog, InteractDialog).
 * giftIndex is giftid - 1 (slot in GiftResources.ICONS); type 0 = gift, 1 = action, 2 = trick.
 */
public class SendGiftEvent {
    private final int giftIndex;
    private final NightInteractBean.GiftBean gift;
    private final int type;

    public SendGiftEvent(int giftIndex, NightInteractBean.GiftBean gift, int type) {
        this.giftIndex = giftIndex;
        this.gift = gift;
        this.type = type;
    }

    public int getGiftIndex() {
        return giftIndex;
    }

    public NightInteractBean.GiftBean getGift() {
        return gift;
    }

    public int getType() {
        return type;
    }
}
