/*
 * A Swing panel for choosing between an automatic (DHCP) IP configuration and a manual one. The
 * manual choice uses three IPFields rows, for address, subnet mask and gateway, laid out in a
 * FormPanel. Selecting the automatic radio button disables those rows through itemStateChanged;
 * leaving it enables them again unless setDisablePanel(true) was called. The address getters and
 * setters pass strings straight through to the matching IPFields.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.common.property.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class NetworkConfigPanel extends JPanel implements ItemListener {

	private JRadioButton rdoAuto = new JRadioButton(Messages.getString("NetworkConfigPanel.Obtain_an_IP_address_automatically_(use_DHCP)_1")); //$NON-NLS-1$
	private JRadioButton rdoManual = new JRadioButton(Messages.getString("NetworkConfigPanel.Use_the_following_IP_address_2")); //$NON-NLS-1$
	
	/**
	 * Only blocks re-enabling when the automatic choice is left; it never disables the fields
	 * itself.
	 */
	private boolean disablePanel;
	
	private FormPanel ipPanel;
	
	private IPFields ipAddress, ipSubnetMask, ipDefaultGateway;
	
	public NetworkConfigPanel(boolean auto) {
		// Only rdoAuto has the listener. The two buttons share a ButtonGroup, so picking manual
		// deselects auto and fires a DESELECTED event, and one listener covers both directions.
		rdoAuto.addItemListener(this);
		
		JPanel p1 = new JPanel();
		p1.setLayout(new GridLayout(2,1));
		p1.add(rdoAuto);
		p1.add(rdoManual);
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdoAuto);
		bg.add(rdoManual);
		
		//IP Address Fields
		ipAddress = new IPFields();
		ipSubnetMask = new IPFields();
		ipDefaultGateway = new IPFields();
		
		JLabel ipAddressLbl = new JLabel(Messages.getString("NetworkConfigPanel.IP_address__3")); //$NON-NLS-1$
		JLabel subnetMaskLbl = new JLabel(Messages.getString("NetworkConfigPanel.Subnet_mask__4")); //$NON-NLS-1$
		JLabel defaultGatewayLbl = new JLabel(Messages.getString("NetworkConfigPanel.Default_gateway__5")); //$NON-NLS-1$
		
		ipPanel = new FormPanel();
		ipPanel.addComponentLine(ipAddressLbl, ipAddress);
		ipPanel.addComponentLine(subnetMaskLbl, ipSubnetMask);
		ipPanel.addComponentLine(defaultGatewayLbl, ipDefaultGateway);
		ipPanel.finishedAddingComponents(true);
		
		// The left inset of 10 inside the outer left border of 20 indents the address rows under
		// the radio buttons.
		ipPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 25, 20));
		
		setLayout(new BorderLayout());
		add(p1, BorderLayout.NORTH);
		add(ipPanel, BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		
		// The listener is already attached, so true fires SELECTED and disables the fields. With
		// false nothing is selected: neither button is on and the fields stay enabled.
		rdoAuto.setSelected(auto);
		disablePanel = false;
	}
	
	/**
	 * Enables or disables the address fields; the radio buttons stay usable so the choice can
	 * still be changed.
	 */
	public void setEnabled(boolean flag) {
		// Only ipPanel's children, the labels and address fields, are changed. Without a super
		// call, the panel's own enabled flag stays as it was.
		Component list[] = ipPanel.getComponents();
		for (int i = 0; i < list.length; i++) {
			Component comp = list[i];
			comp.setEnabled(flag);
		}
	}
	
	public void setDisablePanel(boolean disable) {
		this.disablePanel = disable;
	}
	
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			setEnabled(false);
		} else if (!this.disablePanel) {
			setEnabled(true);
		}
	}

	public boolean useDHCP() {
		return rdoAuto.isSelected();
	}
	
	/**
	 * Selecting manual deselects auto through the group, which re-enables the fields subject to
	 * disablePanel.
	 */
	public void setUseDHCP(boolean useDHCP) {
		if (useDHCP) {
			rdoAuto.setSelected(true);
		} else {
			rdoManual.setSelected(true);
		}
	}
	
	/**
	 * This is not always the opposite of useDHCP: after construction with false, both methods
	 * return false until a button is chosen.
	 */
	public boolean useManual() {
		return rdoManual.isSelected();
	}
	
	public String getIPAddress() {
		return ipAddress.getAddress();
	}
	
	public String getSubnetMask() {
		return ipSubnetMask.getAddress();
	}
	
	public String getDefaultGateway() {
		return ipDefaultGateway.getAddress();
	}
	
	public void setIPAddress(String ip) {
		ipAddress.setAddress(ip);
	}
	
	public void setSubnetMask(String mask) {
		ipSubnetMask.setAddress(mask);
	}
	
	public void setDefaultGateway(String gateway) {
		ipDefaultGateway.setAddress(gateway);
	}
	
	/**
	 * Lists only the three addresses under localized labels, not the DHCP choice.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(Messages.getString("NetworkConfigPanel.IP_Address____6")); //$NON-NLS-1$
		sb.append(ipAddress.getAddress());
		sb.append(Messages.getString("NetworkConfigPanel._nSubnet_Mask____7")); //$NON-NLS-1$
		sb.append(ipSubnetMask.getAddress());
		sb.append(Messages.getString("NetworkConfigPanel._nDefault_Gateway____8")); //$NON-NLS-1$
		sb.append(ipDefaultGateway.getAddress());
		return sb.toString();
	}
}
