/*
 * A lazily created single instance that hands out request codes. Each generate call returns the
 * current code and then increments it, giving 1, 2, 3 and so on for the life of the process.
 */
package com.belnetix.utils;

public class RequestCodeGenerate {
	private static RequestCodeGenerate generate = null;
	private int requestCode;

	private RequestCodeGenerate() {
		requestCode = 1;
	}
	
	public static RequestCodeGenerate getInstance(){
		if (generate == null)
			generate = new RequestCodeGenerate();
		return generate;
	}
	
	public int generate(){
		return requestCode++;
	}
}
