/*
 * Form post result callback: the response InputStream on success, the Exception on failure.
 */
package com.midevio.sdk.domain;

import java.io.InputStream;

public interface PostFormProxy {
	
	public void PostSuccess(InputStream inputStream);

	public void PostFailed(Exception e);

}
