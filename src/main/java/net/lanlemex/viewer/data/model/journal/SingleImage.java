/*
 * Page object holding one image string; addImage overwrites any earlier value, and getBody returns
 * it.
 */
package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

public class SingleImage extends PageObject implements Serializable {

	private static final long serialVersionUID = 5887093285209103486L;

	private String body;

	public SingleImage() {
	}

	public void addImage(final String image) {
		this.body = image;
	}

	public String getBody() {
		return body;
	}

}
