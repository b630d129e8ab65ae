// Stand-in for the Umeng social SDK's UMServiceFactory: one share service per descriptor.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
