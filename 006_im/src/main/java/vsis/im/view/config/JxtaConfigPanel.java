/*
 * Lays out the JXTA network page as a two-column grid. Labels sit on the left. On the right are
 * text fields for the TCP port, HTTP port and peer name, a proxy check box with its server field,
 * and a rendezvous check box. A full-width hint line fills row 3 and a separator fills row 5.
 * Public getters create each control lazily, so setupView and callers share the same instances.
 * This class neither loads nor saves values.
 */
package vsis.im.view.config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * 
 * A panel for configuring the application. JXTA page.
 * 
 * @see GuiController
 */
public class JxtaConfigPanel extends ConfigPanel {

	public static final String PANEL_NAME = "JXTA Configuration";

	private JTextField tcpPortField = null;

	private JTextField httpPortField = null;

	private JTextField proxyServerField = null;

	private JTextField peerNameField = null;

	private JCheckBox useHttpProxyCheckBox = null;

	private JCheckBox isRendezvousCheckBox = null;

	public JxtaConfigPanel() {
		setupView();
	}

	protected void setupView() {
		JPanel mainPanel = new JPanel(); // Main panel
		JPanel proxyPanel = new JPanel();

		mainPanel.setLayout(new GridBagLayout());
		mainPanel.setBorder(BorderFactory
				.createTitledBorder("JXTA-Network Configuration"));

		// Proxy Setting:
		proxyPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		proxyPanel.add(getUseHttpProxyCheckBox());
		proxyPanel.add(getProxyServerField());

		// labels and fields:
		// labels:
		mainPanel.add(getLabel("TCP-Port:"), getGBC(0, 0));
		mainPanel.add(getLabel("HTTP-Port:"), getGBC(0, 1));

		mainPanel.add(getLabel("Use HTTP-Proxy:"), getGBC(0, 2));
		GridBagConstraints proxyGBC = getGBC(0, 3);
		proxyGBC.insets = new Insets(0, 3, 10, 3);
		// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the hint spans to the end of
		// row 3; the 10-pixel bottom inset sets it apart from the rendezvous row.
		proxyGBC.gridwidth = 0;
		mainPanel.add(getLabel("(if behind a firewall)"), proxyGBC);

		mainPanel.add(getLabel("Act as public JXTA-Rendezvous:"), getGBC(0, 4));
		// The peer name uses row 6 because row 5 holds the separator.
		mainPanel.add(getLabel("Peername:"), getGBC(0, 6));

		// fields:
		mainPanel.add(getTcpPortField(), getGBC(1, 0));
		mainPanel.add(getHttpPortField(), getGBC(1, 1));

		mainPanel.add(proxyPanel, getGBC(1, 2));

		mainPanel.add(getIsRendezvousCheckBox(), getGBC(1, 4));
		mainPanel.add(getPeerNameField(), getGBC(1, 6));

		// divider
		GridBagConstraints seperatorGBC = getGBC(0, 5);
		seperatorGBC.insets = new Insets(15, 3, 3, 3);
		seperatorGBC.gridwidth = 0;
		// REMAINDER width together with BOTH fill stretches the separator across every column.
		seperatorGBC.fill = GridBagConstraints.BOTH;
		mainPanel.add(new JSeparator(), seperatorGBC);

		getRestoreButton().setActionCommand(PANEL_NAME);

		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		this.add(this.getSouthPanel(), BorderLayout.SOUTH);
	}

	public JTextField getHttpPortField() {
		if (httpPortField == null) {
			httpPortField = new JTextField();
			// Eight columns set the field's preferred width, enough for a port number.
			httpPortField.setColumns(8);
		}
		return httpPortField;
	}

	public JCheckBox getIsRendezvousCheckBox() {
		if (isRendezvousCheckBox == null) {
			isRendezvousCheckBox = new JCheckBox();
		}
		return isRendezvousCheckBox;
	}

	public JTextField getPeerNameField() {
		if (peerNameField == null) {
			peerNameField = new JTextField();
			// Twelve columns set the preferred width of the peer name field.
			peerNameField.setColumns(12);
		}
		return peerNameField;
	}

	public JTextField getProxyServerField() {
		if (proxyServerField == null) {
			proxyServerField = new JTextField();
			proxyServerField.setColumns(16);
			// The proxy server field starts out read-only.
			proxyServerField.setEditable(false);
		}
		return proxyServerField;
	}

	public JTextField getTcpPortField() {
		if (tcpPortField == null) {
			tcpPortField = new JTextField();
			tcpPortField.setColumns(8);
		}
		return tcpPortField;
	}

	public JCheckBox getUseHttpProxyCheckBox() {
		if (useHttpProxyCheckBox == null) {
			useHttpProxyCheckBox = new JCheckBox();
		}
		return useHttpProxyCheckBox;
	}

}
