package com.talnetix.app.embeddedui.common;

import com.talnetix.app.common.property.LanguageBundle;
import com.talnetix.app.common.property.Messages;

import java.awt.ComponentOrientation;

/**
 * Value lists ({display text, value} pairs, see SwTextField) and layout of the touch-screen UI.
 */
public class EmbedConstants {

	/** Recent-calls update periods offered, in seconds (RecentCallsSettings takes 5 s or more). */
	private static final int[] UPDATE_PERIODS = { 5, 10, 15, 20, 30, 45, 60 };

	private EmbedConstants() {
	}

	/** The LAN connectors: display name and interface name. */
	public static String[][] getLAN_CONNECTOR_NAME() {
		return new String[][] { { Messages.getString("EmbedConstants.eth0_conn_name"), "eth0" },
				{ Messages.getString("EmbedConstants.eth1_conn_name"), "eth1" } };
	}

	public static String[][] getRECENT_CALLS_UPDATE_PERIOD() {
		String[][] v = new String[UPDATE_PERIODS.length][];
		for (int i = 0; i < v.length; i++)
			v[i] = new String[] { Integer.toString(UPDATE_PERIODS[i]), Integer.toString(UPDATE_PERIODS[i]) };
		return v;
	}

	public static ComponentOrientation getOrientation() {
		return LanguageBundle.getInstance().isRightToLeft() ? ComponentOrientation.RIGHT_TO_LEFT
				: ComponentOrientation.LEFT_TO_RIGHT;
	}
}
