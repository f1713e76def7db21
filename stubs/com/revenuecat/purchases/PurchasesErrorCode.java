/*
 * Stand-in for RevenueCat's PurchasesErrorCode (see Purchases): the codes that the stand-ins give.
 */
package com.revenuecat.purchases;

public enum PurchasesErrorCode { UnknownError, PurchaseNotAllowedError }
