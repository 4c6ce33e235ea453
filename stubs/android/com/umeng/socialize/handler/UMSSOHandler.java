// Stand-in for the Umeng share SDK (not served by any registry): base of the platform handlers.
package com.umeng.socialize.handler;

public class UMSSOHandler {
}
