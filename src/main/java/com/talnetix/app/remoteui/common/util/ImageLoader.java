package com.talnetix.app.remoteui.common.util;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/** Icons from the images folder beside this class; a missing image gives a blank 16x16 icon. */
public class ImageLoader {

	public static ImageIcon getIcon(String fileName) {
		URL url = ImageLoader.class.getResource("images/" + fileName);
		if (url == null) {
			return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		}
		return new ImageIcon(url);
	}
}
