/*
 * Declares an empty class with no fields or methods.
 */
package com.taltavik.riextensions.iap;

public class PromotionPlan {
}
