package com.dalvatia.buddycatcher;

public class listdata {
	private String name;
	private boolean flag;
	public listdata(String name, boolean flag) {
		super();
		this.name = name;
		this.flag = flag;
	}
	public String get_a() {
		return name;
	}
	public void set_a(String name) {
		this.name = name;
	}
	public boolean get_check() {
		return flag;
	}
	public void set_check(boolean flag) {
		this.flag = flag;
	}

}
