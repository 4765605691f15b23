package unnamed;

/**
 * Billing table used by SmsOrderManager.order. Keys join producer, game, region and operator
 * codes (and the price for pay codes).
 */
public final class BillingCodes {
    // destination, body, yuan per message, company text, "true" when pay codes exist
    private static final String[][] products = {
            { "57400800000", "10660000", "574008", "2", "本服务由北京北纬通信科技股份有限公司提供", "true" } };
    // free instruction: destination, body
    private static final String[][] payCodes = {
            { "574008000002", "10660000", "DG574008A" },
            { "574008000006", "10660000", "DG574008B" } };

    /**
     * Returns true for the empty string.
     */
    public static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9')
                return false;
        }
        return true;
    }

    public static String[] lookupProduct(String producer, String game, String region, String operator) {
        // The codes are joined with no separator, so only the whole string has to match; where one
        // code ends and the next begins is not checked.
        return find(products, producer + game + region + operator);
    }

    public static String[] lookupPayCodes(String producer, String game, String region, String operator,
            String price) {
        return find(payCodes, producer + game + region + operator + price);
    }

    // The row without its key, or null when no row has the key.
    private static String[] find(String[][] table, String key) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0].equals(key)) {
                // Column 0 is the key and is dropped, so a products row returns five fields and a
                // pay-code row returns two.
                String[] r = new String[table[i].length - 1];
                System.arraycopy(table[i], 1, r, 0, r.length);
                return r;
            }
        }
        return null;
    }
}
