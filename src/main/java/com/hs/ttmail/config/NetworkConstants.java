/*
 * Holds the base URLs of the image server and the business server.
 */
package com.hs.ttmail.config;

public class NetworkConstants {
	
	// IMAGE SERVER HOST
	public static String IMAGE_HOST = "http://img-host.example";
  public static String Business_Host = "http://business-host.example";
}
