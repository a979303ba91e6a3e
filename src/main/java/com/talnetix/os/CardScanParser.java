package com.talnetix.os;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses the card scanner's output, one card a line: "pciSlotId cardType spans". With a slot id
 * only that slot's card is kept, and a missing card is an error.
 */
public class CardScanParser extends SimpleProcessParser {
	private final String pciSlotId;

	public CardScanParser() {
		this(null);
	}

	public CardScanParser(String pciSlotId) {
		this.pciSlotId = pciSlotId;
	}

	protected ProcessObject createProcessObject() {
		return new CardScanProcessObject();
	}

	public ProcessObject parseInputStream(InputStream in) throws IOException {
		CardScanProcessObject po = (CardScanProcessObject) super.parseInputStream(in);
		if (pciSlotId != null && po.getStatus() == 0 && po.getCards().isEmpty()) {
			po.setStatus(1);
			po.setErrorMessage("no card in PCI slot " + pciSlotId);
		}
		return po;
	}

	protected void parseLine(String line, ProcessObject po) {
		String[] t = line.trim().split("\\s+");
		if (t[0].length() == 0 || t[0].startsWith("#") || (pciSlotId != null && !t[0].equals(pciSlotId))) {
			return;
		}
		((CardScanProcessObject) po).getCards().add(t);
	}
}
