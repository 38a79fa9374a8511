/* Stand-in for the IGAWorks Adbrix SDK's com.igaworks.adbrix.IgawAdbrix (outside code): logs each call. */
package com.igaworks.adbrix;

public class IgawAdbrix {
	public static void firstTimeExperience(String name) {
		System.out.println("ANALYTICS IgawAdbrix.firstTimeExperience(" + name + ")");
	}

	public static void retention(String name) {
		System.out.println("ANALYTICS IgawAdbrix.retention(" + name + ")");
	}

	public static void buy(String productId) {
		System.out.println("ANALYTICS IgawAdbrix.buy(" + productId + ")");
	}
}
