/*
 * Formats a price given in millionths as a grouped number string in the default locale, either as
 * a whole number or with trailing fractional zeros trimmed.
 */
package com.taltavik.riextensions;

public class PriceUtils {
    public static String formatPrice(long priceInMicros) {
        double priceD = priceInMicros/1000000.0d;
        String price = priceD + "";
        try{
            if(priceD%1 == 0){
                price = " " + (int)priceD;
                price = "" + String.format("%,d", (int)priceD);
            }else{
                // e.g. 1,990,000 micros is 1.99, which %,f prints as "1.990000" and the loop below
                // trims to "1.99".
                price = "" + String.format("%,f", priceD);
            }
        }catch(Exception e){
        }
        // Strip trailing zeros of the fractional part
        if (priceD%1 != 0) {
            int endIndex = price.length()-1;
            for (int i = endIndex; i >0; i--) {
                char c = price.charAt(i);
                if(c=='0'){
                    price = price.substring(0, i);
                }else{
                    break;
                }
            }
        }
        return price;
    }
}
