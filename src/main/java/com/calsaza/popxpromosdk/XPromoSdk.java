/*
 * Declares an empty final class with no members.
 */
package com.calsaza.popxpromosdk;

public final class XPromoSdk
{
}
