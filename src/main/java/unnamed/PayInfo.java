/*
 * Holds the result of one payment lookup: names, codes and an amount.
 */
package unnamed;

/**
 * 支付信息
 */
public final class PayInfo {
    public String companyName;
    public String channelName;
    public String itemName;
    public String payCode;
    public String extraCode;
    public int amount;
}
