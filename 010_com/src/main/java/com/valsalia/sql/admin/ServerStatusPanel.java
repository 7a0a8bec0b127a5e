/*
 * Swing panel that shows whether a server is running, plus four status lines: session count,
 * latest SQL activity, latest logical table access and latest physical table access. The base
 * class calls the on...Event overrides. Each override builds one string from its event, or a
 * fallback text when the event is null, and sets it as both the text and the tooltip of its label.
 * onActivated redraws everything. Clicking the toggle label applies the service state for this
 * connection and then calls onActivated.
 */
package com.valsalia.sql.admin;

import com.dorlafen.global.Clock;
import com.dorlafen.global.DateFormats;
import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Event;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.monitor.OpenTableInfo;
import com.valsalia.sql.HandleInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ServerStatusPanel extends AbstractAdminPanel {

	protected JLabel titleLabel;
	private JPanel centerPanel;
	private JLabel serverToggleLabel;
	private JPanel statusGrid;
	private JLabel connectionLabel;
	private JLabel errorLabel;
	private JLabel logicalTableLabel;
	private JLabel physicalTableLabel;

	@Override
	protected JLabel getTitleLabel() {
		return titleLabel;
	}

	/**
	 * Kept in a field so that refreshServerToggle can remove and re-add this same instance. It is
	 * only ever added right after being removed, so repeated refreshes leave at most one copy on
	 * the label.
	 */
	MouseAdapter clickHandler = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent evt) {
			onToggleClicked(evt);
		}
	};

	public ServerStatusPanel(ServiceHost manager, Server server) {
		super(manager, server);
		initComponents();
	}

	@Override
	protected void onConnectionEvent(int e, Event evt) {
		// The session count is the baseline text. With an event, the connection description, the
		// current time, the event name and a period go in front of it; the time and the event name
		// are joined with no separator.
		String info = " There is " + connection.getSessions().size() + " connection at the server.";
		if (evt != null) {
			// A non-null event here must be a MessageConnection. Any other type fails with
			// ClassCastException.
			MessageConnection conn = (MessageConnection) evt;
			info = conn.describe() + " " + DateFormats.formatDateTime(new Date(
					Clock.currentTimeMillis())) + server.getFactory().describeEvent(e) + "." + info;
		}
		connectionLabel.setText(info);
		connectionLabel.setToolTipText(info);
		connectionLabel.setIcon(AdminIcons.connectionIcon);
	}

	@Override
	protected void onSqlEvent(int e, Event evt) {
		String info = "　now cannot get this sql ";
		if (evt != null) {
			// Produces "#<threadId> Connection <event name> : <label>" from the event read as a
			// MessageConnection.
			MessageConnection conn = (MessageConnection) evt;
			String prefix;
			prefix = "#" + conn.getThreadId() + " Connection "
					+ server.getFactory().describeEvent(e) + " : ";
			info = prefix + conn.getLabel();

		}
		errorLabel.setToolTipText(info);
		errorLabel.setText(info);
		errorLabel.setIcon(AdminIcons.sqlIcon);
	}

	@Override
	protected void onTableEvent(int e, Event evt) {
		String info = " now cannot know which logical table is accessed";
		if (evt != null) {
			// Table events carry an OpenTableInfo. The thread id comes from its connection, and
			// the table name and state follow the event name.
			OpenTableInfo ev = (OpenTableInfo) evt;
			MessageConnection conn = ev.getConnection();
			info = "#"
					+ conn.getThreadId()
					+ " Connection "
					+ server.getFactory().describeEvent(e)
					+ ev.getTableName() + " ." + "(" + ev.getState() + ")";
		}
		logicalTableLabel.setText(info);
		logicalTableLabel.setToolTipText(info);
		logicalTableLabel.setIcon(AdminIcons.logicalTableIcon);
	}

	@Override
	protected void onPendingEvent(int e, Event evt) {
		String info = " now cannot know which physical table is accessed";
		if (evt != null) {
			HandleInfo h = (HandleInfo)evt;
			info = "Physical Table " + h.getKey() + "(" + h.getStateName() + ")" + server.getFactory().describeEvent(e);
		}
		physicalTableLabel.setText(info);
		physicalTableLabel.setToolTipText(info);
		physicalTableLabel.setIcon(AdminIcons.physicalTableIcon);
	}

	@Override
	protected void onServerEvent(int e, Event evt) {
		// Server events only change the run state, so only the toggle label is redrawn.
		refreshServerToggle();
	}

	/**
	 * The icon follows connection.isActive(). Auto-start servers get a fixed message, and no
	 * listener is attached in that branch. Other servers get a start or stop prompt that matches
	 * the current state. Exceptions go to showError rather than to the caller.
	 */
	private void refreshServerToggle() {
		try {
			JLabel[] temp = { errorLabel, connectionLabel, physicalTableLabel, logicalTableLabel };

			boolean active = connection.isActive();
			serverToggleLabel.setIcon(active ? AdminIcons.runningIcon
					: AdminIcons.stoppedIcon);
			
			if (connection.isAutoStart()) {
				serverToggleLabel
						.setText("Embedded server is always started,cannot stop it!");
			}else {
				
				serverToggleLabel.removeMouseListener(clickHandler);
				serverToggleLabel.setText(active ? "Click me to stop this server"
						: "Click me to start this server");
				serverToggleLabel.addMouseListener(clickHandler);
			}
		} catch (Exception ex) {
			showError(ex);
		}
	}

	/**
	 * Auto-start servers are refused with a dialog and return before onActivated, so nothing is
	 * redrawn. Otherwise the current active flag is passed to applyServiceState. Any failure is
	 * shown as a full stack trace, and the panel is redrawn either way.
	 */
	private void onToggleClicked(MouseEvent evt) {
		try {
			if (connection.isAutoStart()) {
				JOptionPane.showMessageDialog(this,
						"embedded server cannot be stopped",
						"ERROR",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			server.applyServiceState(connection, connection.isActive());
		} catch (Exception ex) {
			try {
				StringWriter out = new StringWriter();
				PrintWriter p = new PrintWriter(out);
				ex.printStackTrace(p);
				JOptionPane.showMessageDialog(this, out.toString(),
						"ERROR",
						JOptionPane.ERROR_MESSAGE);
				p.close();
			} catch (Exception ex2) {}
		}
		onActivated();
	}

	@Override
	public void onActivated() {
		super.onActivated();
		refreshServerToggle();
		try {
			// Code -1 with a null event makes each handler use its fallback text. If one handler
			// throws, the handlers after it are skipped and the exception is ignored.
			onConnectionEvent(-1, null);
			onSqlEvent(-1, null);
			onTableEvent(-1, null);
			onPendingEvent(-1, null);
		} catch (Exception ex) {}
	}

	private void initComponents() {
		titleLabel = new JLabel();
		centerPanel = new JPanel();
		serverToggleLabel = new JLabel();
		statusGrid = new JPanel();
		connectionLabel = new JLabel();
		errorLabel = new JLabel();
		logicalTableLabel = new JLabel();
		physicalTableLabel = new JLabel();

		setLayout(new BorderLayout());

		setBackground(new Color(214, 211, 206));
		titleLabel.setText("panellabel");
		add(titleLabel, BorderLayout.NORTH);

		centerPanel.setLayout(null);

		centerPanel.add(serverToggleLabel);
		serverToggleLabel.setBounds(12, 12, 336, 60);

		// One row per status label, top to bottom: connection, SQL, logical table, physical table.
		statusGrid.setLayout(new GridLayout(4, 1));

		statusGrid.add(connectionLabel);
		statusGrid.add(errorLabel);
		statusGrid.add(logicalTableLabel);
		statusGrid.add(physicalTableLabel);

		centerPanel.add(statusGrid);
		statusGrid.setBounds(40, 84, 368, 156);

		add(centerPanel, BorderLayout.CENTER);

	}

}
