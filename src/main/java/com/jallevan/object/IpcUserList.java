package com.jallevan.object;

/**
 * Eight fixed user slots, each a nameN, priN and pwdN set sharing one number; they are separate
 * fields, not arrays, so code must reach each slot by name.
 */
public class IpcUserList {
	public String name1;
	public String pri1;
	public String name2;
	public String pri2;
	public String name3;
	public String pri3;
	public String name4;
	public String pri4;
	public String name5;
	public String pri5;
	public String name6;
	public String pri6;
	public String name7;
	public String pri7;
	public String name8;
	public String pri8;
	
	public String pwd1;
	public String pwd2;
	public String pwd3;
	public String pwd4;
	public String pwd5;
	public String pwd6;
	public String pwd7;
	public String pwd8;
}
