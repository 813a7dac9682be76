/*
 * Adds nothing to App_Helper; PlayChoice's first play button opens it.
 */
package com.live.teer3;

public class PlaySingle extends App_Helper {
}
