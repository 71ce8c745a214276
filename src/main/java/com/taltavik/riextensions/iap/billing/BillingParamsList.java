/*
 * ArrayList whose addParam appends one element and returns the same list, so additions can be
 * chained.
 */
package com.taltavik.riextensions.iap.billing;

import java.util.ArrayList;

public class BillingParamsList<K> extends ArrayList<K> {
    public ArrayList<K> addParam(K k) {
        add(k);
        return this;
    }
}
