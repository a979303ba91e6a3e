/*
 * Swing settings page for a VoIP network sniffer: it shows protocol, call-limit and trace options,
 * a list of call-server addresses, and the collector connection (a LAN connector or an IP address
 * and port). setConfig fills the widgets from an InetSettings and a SnifferProviderSettings and
 * keeps both objects, so handleRestore can reload them later. getConfig builds a new settings
 * object from the widget values. handleApply asks the user to confirm, resolves the chosen LAN
 * port against the live interface names, and sends the result over the Connection. The inner table
 * model holds the editable call-server list between setConfig and getConfig.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.common.dlg.AddCallServerDlg;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.SnifferCallManagerType;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.SnifferProviderSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;

/**
 * Widgets are created in the constructor, so setConfig, getConfig and enableView assume
 * construction has finished. The three settings fields stay null until the first setConfig.
 */
public class VoipSettingsView extends BaseView {
    private JComboBox collectorTypeCombo;
    private JComboBox collectorIPCombo;
    private JComboBox lanConnectorCombo;
    private IntegerField portFld;
    private JLabel collectorTypeLbl; 
    private JLabel lanConnectorLbl;
    private JLabel ipAddressLbl;
    private JLabel portLbl;
    private JButton addCallServerBtn;
    private JButton removeCallServerBtn;
    private JTable callServersTable;
    private JComboBox limitCallsFld;
    private JComboBox protocolTypeCbo;
    private JCheckBox cbTraceSignalling;
    
    private CallServerTableModel tableModel;
    
    /**
     * These are the last objects given to setConfig. getConfig copies providerSettings, so
     * setConfig must run before getConfig or handleApply.
     */
    private SnifferProviderSettings providerSettings = null;
    private InetSettings inetSettings = null;
    private TRProfile profile = null;

    private static final long serialVersionUID = -1975450413828254651L;

    /**
     * Creates new VoipSettingsView.
     */
    public VoipSettingsView(TRLanApplicationControl control) {
    	
    	// The VoIP parameters go at the top of thePanel, the call-server table in the centre, and
    	// the collector settings at the bottom.
    	super(control);
    	
        JPanel outerPanel = new JPanel(new BorderLayout());
        FormPanel voipParametersPanel = new FormPanel(0, 40, 0, 40);
        outerPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("VoipSettingsView.VoipParameters"))); //$NON-NLS-1$
        outerPanel.add(voipParametersPanel, BorderLayout.CENTER);

        JLabel protocolTypeLbl = new JLabel(Messages.getString("VoipSettingsView.ProtocolType")); //$NON-NLS-1$
        JLabel callLimitLbl = new JLabel(Messages.getString("VoipSettingsView.CallLimit")); //$NON-NLS-1$
        // The choices are minutes. Settings store seconds, so setConfig divides by 60 and
        // getConfig multiplies by 60.
        limitCallsFld = new JComboBox(new String[]{"30", "60", "90", "120", "150"});
        protocolTypeCbo = new JComboBox(SnifferCallManagerType.getNames());
        cbTraceSignalling = new JCheckBox(Messages.getString("VoipSettingsView.TraceSignalling"));
        
        voipParametersPanel.addComponentLine(protocolTypeLbl, protocolTypeCbo);
        voipParametersPanel.addComponentLine(callLimitLbl, limitCallsFld);
        voipParametersPanel.addComponentLine("", cbTraceSignalling);
        voipParametersPanel.finishedAddingComponents(false); 
        
        JPanel collectorParametersPanel = createCollectorParametersPanel();
        JPanel callServersPanel = createCallServersPanel();
        thePanel.setLayout(new BorderLayout() );  
        thePanel.add(outerPanel, BorderLayout.NORTH);
        thePanel.add(callServersPanel, BorderLayout.CENTER);
        thePanel.add(collectorParametersPanel, BorderLayout.SOUTH);
    }
    
    /**
     * Creates the collector-type, LAN-connector, IP and port widgets that the other methods read
     * and toggle, then returns them inside a titled panel.
     */
    public JPanel createCollectorParametersPanel() {
        JPanel outerPanel = new JPanel(new BorderLayout());
        FormPanel voipCollectorPanel = new FormPanel(0, 40, 0, 40);
        outerPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("VoipSettingsView.NetworkCollectorSettings"))); //$NON-NLS-1$
        outerPanel.add(voipCollectorPanel, BorderLayout.CENTER);
        
        collectorTypeLbl = new JLabel(Messages.getString("VoipSettingsView.CollectorType")); //$NON-NLS-1$
        lanConnectorLbl = new JLabel(Messages.getString("VoipSettingsView.LANConnector")); //$NON-NLS-1$
        ipAddressLbl = new JLabel(Messages.getString("VoipSettingsView.TRIPAddress")); //$NON-NLS-1$
        portLbl = new JLabel(Messages.getString("VoipSettingsView.port")); //$NON-NLS-1$
        collectorTypeCombo = new JComboBox(SnifferClientConnectionType.getNames());
        // Each change of collector type re-runs the enable logic, so only the widgets for the
        // chosen connection kind stay editable.
        collectorTypeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleCollectorTypeSelectionChange();
            }
        });
        
        collectorIPCombo = new JComboBox();
        // The list has exactly two entries. Their indexes 0 and 1 stand for the digit in the
        // stored "ethN" LAN port string (see setConfig and getConfig).
        lanConnectorCombo = new JComboBox(new String[]{Messages.getString("EmbedConstants.eth0_conn_name"), Messages.getString("EmbedConstants.eth1_conn_name")});
        
        portFld = new IntegerField(6);
        
        voipCollectorPanel.addComponentLine(collectorTypeLbl, collectorTypeCombo);
        voipCollectorPanel.addComponentLine(lanConnectorLbl, lanConnectorCombo);
        voipCollectorPanel.addComponentLine(ipAddressLbl, collectorIPCombo);
        voipCollectorPanel.addComponentLine(portLbl, portFld);
        voipCollectorPanel.finishedAddingComponents(false); 
        return outerPanel;
    }
    
    /**
     * The test compares the combo's index with the type number. It only holds while
     * SnifferClientConnectionType.getNames lists names in type-number order. With the embedded
     * type, only the LAN connector is editable; any other type enables the IP address and port
     * instead.
     */
    private void handleCollectorTypeSelectionChange() {
    	
    	if (collectorTypeCombo.getSelectedIndex() == SnifferClientConnectionType.EMBEDDED.getType()) {
    		lanConnectorLbl.setEnabled(true);
    		lanConnectorCombo.setEnabled(true);
    		ipAddressLbl.setEnabled(false);
    		collectorIPCombo.setEnabled(false);
    		portLbl.setEnabled(false);
    		portFld.setEnabled(false);
    	} else {
    		lanConnectorLbl.setEnabled(false);
    		lanConnectorCombo.setEnabled(false);
    		ipAddressLbl.setEnabled(true);
    		collectorIPCombo.setEnabled(true);
    		portLbl.setEnabled(true);
    		portFld.setEnabled(true);
    	}
    }
    
    /**
     * Builds the call-server table and the Add/Remove buttons, and creates the shared tableModel
     * that setConfig, getConfig and enableView use.
     */
    public JPanel createCallServersPanel() {
        JPanel outerPanel = new JPanel(new BorderLayout());
        FormPanel callServersPanel = new FormPanel(0, 40, 0, 40);
        outerPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("VoipSettingsView.CallServers"))); //$NON-NLS-1$
        outerPanel.add(callServersPanel, BorderLayout.CENTER);
        
        tableModel = new CallServerTableModel();
        callServersTable = new JTable(tableModel);
        callServersTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
        
        addCallServerBtn = new JButton(Messages.getString("SignallingIDMappingView.Add")); //$NON-NLS-1$
        addCallServerBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	handleAddCallServer();
            }
        });
        removeCallServerBtn = new JButton(Messages.getString("SignallingIDMappingView.Remove")); //$NON-NLS-1$
        removeCallServerBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	handleRemoveCallServer();
            }
        });
        
        JPanel callServerButtonPanel = new JPanel();
        callServerButtonPanel.setLayout(new SpringLayout());
        callServerButtonPanel.add(addCallServerBtn);
        callServerButtonPanel.add(removeCallServerBtn);
        // Lays the two buttons out as a 2-row, 1-column grid, so they stack vertically beside the
        // table.
        SpringUtilities.makeCompactGrid(callServerButtonPanel, 2, 1, 30, 10, 25, 3);
        
        JScrollPane pane = new JScrollPane(callServersTable);
        
        callServersPanel.addComponentLine(pane, callServerButtonPanel);
        callServersPanel.finishedAddingComponents(false); 
        return outerPanel;
    }

    /**
     * Must be called before getConfig or handleApply, because those read the kept
     * providerSettings.
     */
    public void setConfig(InetSettings inets, SnifferProviderSettings settings, TRProfile aProfile) {
    	
    	// Keep so that changes can be merged and the view restored
    	providerSettings = settings;
    	inetSettings = inets;
    	profile = aProfile;
    	
    	// Selection is by display string: the stored type number indexes
    	// SnifferClientConnectionType.types, and that entry's text is selected in the combo.
    	collectorTypeCombo.setSelectedItem(SnifferClientConnectionType.types[settings.getClientConnectionType()].toString());
        // The IP choices come from the supplied InetSettings, so the service address can only be
        // selected if it is one of those addresses.
        collectorIPCombo.setModel(new DefaultComboBoxModel(inets.getAllIPAddresses()));
        collectorIPCombo.setSelectedItem(settings.getServiceAddress());
        if (settings.getLanPort()!=null)
        	lanConnectorCombo.setSelectedIndex(Integer.parseInt(settings.getLanPort().substring(3, 4)));
        portFld.setIntValue(settings.getServicePort());
        // Converts seconds to minutes, e.g. 1800 / 60 = 30, which selects "30".
        limitCallsFld.setSelectedItem(Integer.toString(settings.getCallDurationLimit()/60));
        protocolTypeCbo.setSelectedItem(SnifferCallManagerType.types[settings.getCallManagerType()].toString());
        cbTraceSignalling.setSelected(providerSettings.isTraceSignalling());
        
        // A copy, so that adds and removes leave the stored settings for Restore.
        tableModel.setServers(new ArrayList(settings.getProxyAddresses()));

        // Called explicitly so the enabled state always matches the loaded collector type, without
        // relying on the combo having fired an event.
        handleCollectorTypeSelectionChange();
        
        allowUpdate(true);    	
    }
    
    /**
     * Starts from a copy of the kept settings, so fields this view does not show keep their loaded
     * values, then overwrites every field the view edits.
     */
    public SnifferProviderSettings getConfig() {
 
    	SnifferProviderSettings settings = new SnifferProviderSettings(providerSettings);
    	settings.setClientConnectionType(SnifferClientConnectionType.lookup((String)collectorTypeCombo.getSelectedItem()).getType());
        settings.setServiceAddress((String)collectorIPCombo.getSelectedItem());
        settings.setServicePort(portFld.getIntValue());
    	// Minutes from the combo become seconds, e.g. "90" gives 5400.
    	settings.setCallDurationLimit(Integer.parseInt((String)limitCallsFld.getSelectedItem()) * 60);
    	settings.setCallManagerType(SnifferCallManagerType.lookup(protocolTypeCbo.getSelectedItem().toString()).getType());
    	settings.setTraceSignalling(cbTraceSignalling.isSelected());
    	
    	settings.setProxyAddresses(tableModel.getServers());
    	
    	// Stores "eth0" or "eth1" from the combo index. This is the inverse of the digit parsing
    	// in setConfig.
    	settings.setLanPort("eth" + lanConnectorCombo.getSelectedIndex());
    	
    	return settings;
    }

    /**
     * The dialog is made visible before the result is read. The address is added only when OK was
     * pressed, and duplicates are not checked.
     */
    private void handleAddCallServer() {
        AddCallServerDlg dlg = new AddCallServerDlg(control.getRootFrame());
        dlg.setVisible(true);
        if (dlg.isOKButtonPressed()) {
        	tableModel.addServer(dlg.getIPAddress());
        }
    }

    private void handleRemoveCallServer() {
        // With no row selected, getSelectedRow gives -1, which removeServer ignores.
        tableModel.removeServer(callServersTable.getSelectedRow());
    }
    
    /**
     * Returns 0 after a successful save. It returns 2 when the user does not pick Yes, or when the
     * service throws InvalidSettingsException. Security, remote and connection exceptions
     * propagate to the caller.
     */
    int handleApply(Connection con, String[] lines) throws com.talnetix.base.exception.SecurityException, RemoteException, ConnectionException {
               
        int option = JOptionPane.showConfirmDialog(BaseFrame.getFrame(), Messages.getString("VoipSettingsView.SavingVOIPSettingsProblem"), //$NON-NLS-1$
                Messages.getString("VoipSettingsView.SaveVOIPSettings"), JOptionPane.YES_NO_CANCEL_OPTION); //$NON-NLS-1$
        if (option == JOptionPane.YES_OPTION) {
            
        	SnifferProviderSettings sps = getConfig();
        	
        	// Fetch the current inet settings to find the interface name matching the selected LAN port
            InetSettings inetSettings = con.getConfigurationService().getInetSettings(con.getSecurityKey());
            // Can find out where eth0 and eth1 map to by searching the response coming back
            String[] inetNames = inetSettings.getAllNames();
            int idx = 0;
            while (idx<inetNames.length) {
            	String name = inetNames[idx];
            	
            	// The first name that contains a dot and starts with the selected port is chosen,
            	// e.g. "eth0" matches a name like "eth0.5". If nothing matches, the port is sent
            	// as plain "eth0" or "eth1".
            	if ((name.indexOf('.')>=0) && (name.startsWith(sps.getLanPort()))) {
            		// Append the matching interface name after a ';'
            		sps.setLanPort(sps.getLanPort() + ";" + name);
            		break;
            	}
            	idx++;
            }

        	boolean invalid = false;
            try {
				con.getConfigurationService().setSnifferProviderSettings(con.getSecurityKey(), sps);
			} catch (InvalidSettingsException e) {
				invalid = true;
			} 
        	
			if (invalid)
				return 2;
        	
        } else {
        	return 2;
        }
        return 0;
    }
     
    /**
     * Reloads the values last passed to setConfig.
     */
    void handleRestore() {    	
    	// Passes the kept objects again. Because setConfig copies the proxy list into the table,
    	// any adds or removes made since are discarded.
    	setConfig(inetSettings, providerSettings, profile);
    }
    
    /**
     * Enabling does not leave every field editable: the final call disables the collector widgets
     * that do not apply to the current type. Disabling also empties the call-server table.
     */
    public void enableView(boolean enable) {
    	lanConnectorCombo.setEnabled(enable);
    	lanConnectorLbl.setEnabled(enable);
        collectorTypeCombo.setEnabled(enable);
        collectorIPCombo.setEnabled(enable);
        portFld.setEnabled(enable);
        removeCallServerBtn.setEnabled(enable);
        addCallServerBtn.setEnabled(enable);
        callServersTable.setEnabled(enable);
        limitCallsFld.setEnabled(enable);
        protocolTypeCbo.setEnabled(enable);
        cbTraceSignalling.setEnabled(enable);
        collectorTypeLbl.setEnabled(enable);
        lanConnectorLbl.setEnabled(enable);
        ipAddressLbl.setEnabled(enable);
        portLbl.setEnabled(enable);
        
        if (enable)
        	handleCollectorTypeSelectionChange();
        else
        	tableModel.setServers(new ArrayList());
    }

    /**
     * Single-column table backed by a raw List of address strings. Every change fires
     * fireTableDataChanged, so the JTable repaints all rows.
     */
    class CallServerTableModel extends AbstractTableModel {
        private List servers = new ArrayList();
        private String[] columnNames = {Messages.getString("VoipSettingsView.IPAddress")}; //$NON-NLS-1$
        
        public CallServerTableModel() {
            super();
        }
        
        public void clear() {
            servers.clear();
            fireTableDataChanged();
        }
        
        /**
         * Keeps the given list itself as the backing list, so later add and remove calls change
         * that list.
         */
        public void setServers(List aServers) {
        	servers = aServers;
        	fireTableDataChanged();
        }
        
        /**
         * Returns the backing list itself, which getConfig passes straight into the settings
         * object.
         */
        public List getServers() {
        	return servers;
        }
        
        public void addServer(String ipAddress) {
        	servers.add(ipAddress);
            fireTableDataChanged();
        }
        
        /**
         * An out-of-range index, including -1, leaves the list unchanged, but a change event is
         * still fired.
         */
        public void removeServer(int index) {
        	if (index < servers.size() && index >= 0) {
        	    servers.remove(index);
        	}
        	fireTableDataChanged();
        }

        public int getRowCount() {
            return servers.size();
        }

        public int getColumnCount() {
            return columnNames.length;
        }
        
        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * The column index is ignored because the table has only the one IP address column.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
        	return servers.get(rowIndex);
        }
    }
}
