/*
 * Inherits all of BaseGameSDKAppService unchanged, under its own class name.
 */
package com.midevio.sdk;

public class PpGameSDKAppService extends BaseGameSDKAppService {
}
