/*
 * Edits the IP address, netmask and VLAN id of an InetInterface in a modal dialog. The constructor
 * builds the form and chains both address widgets' octet fields, the VLAN field and the two
 * buttons into tabSequence. It then calls retrieveSettings to copy the interface's current values
 * into the fields. Select on OK runs storeSettings, which writes the fields back into the same
 * InetInterface object before disposing; okSelected tells the caller whether OK closed the dialog.
 * focusLost on the VLAN field clears entries that do not parse, are 0, or are 4095 or more. The
 * device name is shown but never written back.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwIPAddress;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.InetInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NetworkSettingEditDlg extends SwDlg implements TRKeyListener, FocusListener {
	private static final long serialVersionUID = 4290254287009677069L;

	private JLabel lblDeviceName;

	private SwTextField txtDeviceName;

	private JLabel lblIpAddress;

	private SwIPAddress txtIpAddress;

	private JLabel lblNetmask;

	private SwIPAddress txtNetmask;

	private JLabel lblVlanId;

	private SwAnyNumberField txtVlanId;

	private SwButton btnOk;

	private SwButton btnCancel;

	private TabSequence tabSequence;

	/**
	 * This is the caller's object; it is changed in place on OK, and getInetInterface returns the
	 * same reference.
	 */
	private InetInterface inetInterface;

	/**
	 * Stays false unless the dialog closes through OK, so closing by Cancel or any other route
	 * reports false.
	 */
	private boolean okSelected;

	public NetworkSettingEditDlg(JDialog owner, InetInterface inetInterface) {
		super(owner, Messages.getTitleString("NetworkSettingEditDlg.Network_device_settings")); //$NON-NLS-1$

		setModal(true);

		getContentPane().setLayout(new BorderLayout(5, 5));

		setSize(350, 200);

		this.inetInterface = inetInterface;
		okSelected = false;

		lblDeviceName = LabelGenerator.createJHeading(Messages.getString("NetworkSettingEditDlg.Device_name")); //$NON-NLS-1$
		// The device name field is not in the tab sequence, and storeSettings does not read it.
		txtDeviceName = new SwTextField(EmbedConstants.getLAN_CONNECTOR_NAME());

		lblIpAddress = LabelGenerator.createJHeading(Messages.getString("NetworkSettingEditDlg.IP_address")); //$NON-NLS-1$
		txtIpAddress = new SwIPAddress();
		txtIpAddress.setClearOnFirstKeystroke(true);

		lblNetmask = LabelGenerator.createJHeading(Messages.getString("NetworkSettingEditDlg.Netmask")); //$NON-NLS-1$
		txtNetmask = new SwIPAddress();
		txtNetmask.setClearOnFirstKeystroke(true);

		lblVlanId = LabelGenerator.createJHeading(Messages.getString("NetworkSettingEditDlg.Vlan_id")); //$NON-NLS-1$
		txtVlanId = new SwAnyNumberField(4);
		txtVlanId.setClearOnFirstkeyStroke(true);
		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);

		paramsPanel.addComponentLine(lblDeviceName, txtDeviceName);
		paramsPanel.addComponentLine(lblIpAddress, txtIpAddress);
		paramsPanel.addComponentLine(lblNetmask, txtNetmask);
		paramsPanel.addComponentLine(lblVlanId, txtVlanId);
		paramsPanel.finishedAddingComponents(true);

		getContentPane().add(paramsPanel, BorderLayout.CENTER);

		btnOk = new SwButton(Messages.getString("NetworkSettingEditDlg.OK")); //$NON-NLS-1$
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);

		btnCancel = new SwButton(Messages.getString("NetworkSettingEditDlg.Cancel")); //$NON-NLS-1$
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);
		// Only the VLAN field is checked when focus leaves it; the address fields are not
		// validated here.
		txtVlanId.addFocusListener(this);

		tabSequence = new TabSequence();

		// Each octet field is added on its own, so each up or down key press moves one octet at a
		// time through the IP address and then the netmask.
		tabSequence.add(txtIpAddress.getIP1());
		tabSequence.add(txtIpAddress.getIP2());
		tabSequence.add(txtIpAddress.getIP3());
		tabSequence.add(txtIpAddress.getIP4());
		tabSequence.add(txtNetmask.getIP1());
		tabSequence.add(txtNetmask.getIP2());
		tabSequence.add(txtNetmask.getIP3());
		tabSequence.add(txtNetmask.getIP4());
		tabSequence.add(txtVlanId);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		// Runs last, so that every field it fills already exists.
		retrieveSettings();
	}

	public InetInterface getInetInterface() {
		return inetInterface;
	}

	public boolean isOkSelected() {
		return okSelected;
	}

	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			if (btnOk.hasFocus()) {
				// Values are stored before okSelected is set and the dialog disposed, so the
				// caller sees the updated interface as soon as the dialog returns.
				storeSettings();
				okSelected = true;
				dispose();
			} else if (btnCancel.hasFocus()) {
				okSelected = false;
				dispose();
			}
		} else if (ne.isUpKey())
			tabSequence.tabUp();
		else if (ne.isDownKey())
			tabSequence.tabDown();
		else if (ne.isMenuKey())
			tabSequence.tabToOkCancel();
	}

	// -------------------------------------------------------------
	// FocusListener methods
	// -------------------------------------------------------------

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		int value = 0;

		String vlanId = txtVlanId.getText();

		// An empty field is left empty, and storeSettings turns it into a null VLAN id.
		if ((vlanId == null) || (vlanId.length() == 0))
			return; // empty field means no value

		try {
			// Text that does not parse, such as "12a", is cleared in the catch block.
			value = Integer.parseInt(vlanId);
		} catch (NumberFormatException nfe) {
			txtVlanId.setText(""); //$NON-NLS-1$
			return;
		}

		// zero and values of 4095 or more are cleared
		if ((value == 0) || (value >= 4095)) {
			// invalid value, but - leave empty vs. setting 0?
			txtVlanId.setText(""); //$NON-NLS-1$
		} else {
			// Writing the parsed value back normalises the text, for example "0012" becomes "12".
			txtVlanId.setText(Integer.toString(value));
		}
	}

	@Override
	protected void onOpen() {
		// Focus starts on the first octet of the IP address, the head of the tab sequence.
		txtIpAddress.getIP1().grabFocus();
	}

	private void retrieveSettings() {
		txtDeviceName.setTextByValue(inetInterface.getName());

		// A null address or netmask leaves that widget at its initial contents.
		if (inetInterface.getIpAddress() != null) {
			txtIpAddress.setIP(inetInterface.getIpAddress());
		}

		if (inetInterface.getNetmask() != null) {
			txtNetmask.setIP(inetInterface.getNetmask());
		}

		if (inetInterface.getVlanId() != null) {
			txtVlanId.setText(inetInterface.getVlanId());
		}
	}

	private void storeSettings() {
		String ipAddress = txtIpAddress.getIP();

		// An all-zero address is treated as "no address" and stored as null; the same rule applies
		// to the netmask below.
		if (ipAddress.compareTo("0.0.0.0") == 0) //$NON-NLS-1$
		{
			inetInterface.setIpAddress(null);
		} else {
			// TODO: validate ip address before storing? check valid IP range...
			inetInterface.setIpAddress(ipAddress);
		}

		ipAddress = txtNetmask.getIP();

		if (ipAddress.compareTo("0.0.0.0") == 0) //$NON-NLS-1$
		{
			inetInterface.setNetmask(null);
		} else {
			// TODO: validate ip address before storing? check valid IP range...
			inetInterface.setNetmask(ipAddress);
		}

		// The VLAN text is stored as a string exactly as it stands, after any cleaning done by
		// focusLost.
		String vlanId = txtVlanId.getText();

		// null vlanId implies no vlan
		if ((vlanId == null) || (vlanId.length() == 0)) {
			inetInterface.setVlanId(null);
		} else {
			inetInterface.setVlanId(vlanId);
		}
	}
}
