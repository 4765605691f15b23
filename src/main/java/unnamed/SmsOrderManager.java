/*
 * Prepares a payment order: it checks the billing identifiers, looks up product and pay-code data
 * in BillingCodes, and stores the result in public static fields that other code reads. The public
 * order passes fixed identifiers to the private overload. That overload fills a PayInfo, works out
 * the message count from the price and the per-message amount, and sets the phase by whether a pay
 * code exists. All order state is static and shared, so each call overwrites the previous order
 * and resets smsSendIndex.
 */
package unnamed;

import java.util.Random;

public final class SmsOrderManager
{
    private static SmsOrderManager instance = null;

    static
    {
        new Random();
    }

    public static int totalSmsToSend = 0;
    public static int totalSmsCount = 0;
    public static int currentPriceTier = 0;
    public static String advertText = null;
    public static String gameRegion = null;
    public static String regionCode = null;
    public static String paymentCode = null;
    public static String paymentResponseCode = null;
    public static int currentPhase = 0;

    private SmsOrderManager(){ instance = this; }

    /**
     * The private constructor stores itself in instance, so the first call creates the object and
     * later calls reuse it.
     */
    public static SmsOrderManager getInstance()
    {
        if (instance != null)
            return instance;
        else
            return new SmsOrderManager();
    }

    private static void setTotalSmsCount(int paramInt)
    {
        // Counts of zero or less throw; a valid count also restarts smsSendIndex at 0.
        if (paramInt > 0)
        {
            totalSmsCount = paramInt;
            smsSendIndex = 0;
        }
        else
            throw new NumberFormatException("发送的短信数量必须大于或等于 1");
    }

    private static int indexOfOperator(String operatorName)
    {
        String provinceNames[] = {"  ", "北京掌上通网络技术有限公司", "北京北纬通信科技股份有限公司",
                "长沙掌讯公司"};

        // Returns the index, starting from 1, of the first table entry found inside operatorName.
        // Entry 0 is never checked, and when nothing matches the result is 2.
        int i = 1;
        while (true)
        {
            if (i >= provinceNames.length)
            {
                i = 2;
                break;
            }

            if (operatorName.indexOf(provinceNames[i]) != -1)
                break;

            i++;
        }

        return i;
    }

    public final boolean order(int paramInt)
    {
        boolean success = order(paramInt, "574", "008", "000", "00");
        return success;
    }

    private boolean order(int priceUnit, String producerId, String gameCode, String operatorCode, String regionCode)
    {
        // Producer and game IDs must be exactly three digits. Operator and region may be null and
        // then default to 000 and 00; otherwise they must be three and two digits.
        if (producerId == null || gameCode == null || producerId.length() != 3 || gameCode.length() != 3 || !BillingCodes.isDigits(producerId) || !BillingCodes.isDigits(gameCode))
            throw new IllegalArgumentException("无效厂商、游戏ID！");

        if (regionCode != null && (regionCode.length() != 2 || !BillingCodes.isDigits(regionCode)))
            throw new IllegalArgumentException("无效动作ID！");

        if (operatorCode != null && (operatorCode.length() != 3 || !BillingCodes.isDigits(operatorCode)))
            throw new IllegalArgumentException("无效机型ID！");


        // The price must print as at most two characters that BillingCodes.isDigits accepts, and
        // it must be even: 20 passes, while 21 and 100 are rejected.
        if (String.valueOf(priceUnit) == null || String.valueOf(priceUnit).length() > 2 || !BillingCodes.isDigits(String.valueOf(priceUnit)))
            throw new IllegalArgumentException("无效计费金额！");
        int price = Integer.parseInt(String.valueOf(priceUnit));
        if (price % 2 != 0)
            throw new IllegalArgumentException("无效计费金额！");


        PayInfo payInfo = new PayInfo();

        if (operatorCode == null)
            operatorCode = "000";

        if (regionCode == null)
            regionCode = "00";

        Integer.parseInt(String.valueOf(priceUnit));
        // By position, productInfo holds the company name, channel name, per-message amount, item
        // name and a flag. Only the text "true" in the flag leads to the pay-code lookup.
        String productInfo[] = BillingCodes.lookupProduct(producerId, gameCode, regionCode, operatorCode);
        payInfo.amount = Integer.parseInt(productInfo[2]);
        payInfo.companyName = productInfo[0];
        payInfo.channelName = productInfo[1];
        payInfo.itemName = productInfo[3];
        if (productInfo[4].equals("true"))
        {
            productInfo = BillingCodes.lookupPayCodes(producerId, gameCode, regionCode, operatorCode, String.valueOf(priceUnit));
            payInfo.payCode = productInfo[0];
            payInfo.extraCode = productInfo[1];
        }

        advertText = payInfo.itemName;
        paymentCode = payInfo.payCode;
        // Without a pay code the count is price / amount; with one it gains an extra message and
        // the phase becomes 1. A price of 20 and an amount of 10 give 2 messages, or 3 with a pay
        // code. An amount of 0 makes the division throw.
        if (payInfo.payCode == null)
        {
            currentPhase = 0;
            setTotalSmsCount(priceUnit / payInfo.amount);
        }
        else
        {
            paymentResponseCode = payInfo.extraCode;
            currentPhase = 1;
            setTotalSmsCount(priceUnit / payInfo.amount + 1);
        }
        gameRegion = payInfo.companyName.trim();
        SmsOrderManager.regionCode = payInfo.channelName.trim();
        totalSmsToSend = payInfo.amount - 1;
        // currentPriceTier comes from matching the item name against the name table in
        // indexOfOperator.
        currentPriceTier = indexOfOperator(advertText);

        return true;
    }

    public static int smsSendIndex = 0;
}
