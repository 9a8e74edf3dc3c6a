package com.ui.crons;

/**
 * Addresses of the app's web pages.
 */
public class Http {

	/** The reset help page of one product; one format argument: its SKU (the page name is the SKU in hex). */
	public static final String RESET_HTTP_STR = "https://iot.vendor.example/help/reset/%x";
}
