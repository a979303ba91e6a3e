package com.talnetix.os;

import java.util.ArrayList;
import java.util.List;

/** ISDN cards found by CardScan: each a String[] {pciSlotId, cardType, spans, ...}. */
public class CardScanProcessObject extends ProcessObject {
	private final List cards = new ArrayList();

	public List getCards() {
		return cards;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		for (int i = 0; i < cards.size(); i++) {
			sb.append("\n").append(String.join(" ", (String[]) cards.get(i)));
		}
		return sb.toString();
	}
}
