/*
 * Role-setting outcome callback in which only the error path carries a message.
 */
package com.midevio.sdk.domain;

public abstract interface OnSetRoleListener {
	
	public abstract void setRoleSuccess();

	public abstract void setRoleError(String errorMsg);

}
