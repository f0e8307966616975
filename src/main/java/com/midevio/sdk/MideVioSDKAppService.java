/*
 * Inherits all of BaseGameSDKAppService unchanged, under its own class name.
 */
package com.midevio.sdk;

public class MideVioSDKAppService extends BaseGameSDKAppService {
}
