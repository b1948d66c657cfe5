package unnamed;

/**
 * Posted by the summer-love buy-energy dialog: goodsType 0 = cake, 1 = chocolate; recharge = buy
 * more (none left) instead of using one.
 */
public class EnergyEvent {
    private final int goodsType;
    private final boolean recharge;

    public EnergyEvent(int goodsType, boolean recharge) {
        this.goodsType = goodsType;
        this.recharge = recharge;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public boolean isRecharge() {
        return recharge;
    }
}
