/*
 * Adds nothing to App_Helper; it sets no layout of its own.
 */
package com.live.teer3;

public class AccountMyProfile extends App_Helper {
}
