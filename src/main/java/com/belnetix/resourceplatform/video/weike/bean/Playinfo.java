/*
 * A bean holding a list of Mov entries, with a getter and a setter.
 */
package com.belnetix.resourceplatform.video.weike.bean;

import java.util.List;

public class Playinfo {

	private List<Mov> mov;

	public List<Mov> getMov() {
		return mov;
	}

	public void setMov(List<Mov> mov) {
		this.mov = mov;
	}

}
