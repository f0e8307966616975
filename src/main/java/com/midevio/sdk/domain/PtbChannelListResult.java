/*
 * Response holder with an int code, msg and a list of ChannelMessage entries.
 */
package com.midevio.sdk.domain;

import java.util.List;

public class PtbChannelListResult {
	public int code;
	public String msg;

	public List<ChannelMessage> lists;

}
