/*
 * Adds nothing to App_Helper; PlayChoice's second play button opens it.
 */
package com.live.teer3;

public class PlayHarup extends App_Helper {
}
