/*
 * Holds one email paired with a mutable checked flag, each exposed through a getter and a setter.
 */
package com.dalvatia.buddycatcher;

public class listdata {
	private String email;
	private boolean checked;
	public listdata(String email, boolean checked) {
		super();
		this.email = email;
		this.checked = checked;
	}
	public String get_email() {
		return email;
	}
	public void set_email(String email) {
		this.email = email;
	}
	public boolean get_check() {
		return checked;
	}
	public void set_check(boolean checked) {
		this.checked = checked;
	}

}
