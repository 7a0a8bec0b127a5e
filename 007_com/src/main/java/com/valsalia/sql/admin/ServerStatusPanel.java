/*
 * Shows the database server's state in five labels: a clickable start/stop label and four lines
 * for server info, the last connection's SQL, and the last logical and physical table accessed.
 * Each show handler formats its label from a message cast to a specific type, and a null message
 * puts the label back to its default text; refresh sends null to all four. Clicking the start/stop
 * label hands the server to the controller's switch call and then refreshes everything.
 */
package com.valsalia.sql.admin;

import com.dorlafen.global.DateText;
import com.dorlafen.global.StringUtil;
import com.dorlafen.msg.ConnectionMessage;
import com.dorlafen.msg.Message;
import com.dorlafen.msg.MessageClient;
import com.dorlafen.msg.TableAccessMessage;
import com.dorlafen.msg.server.MessageServer;
import com.valsalia.sql.ResultProvider;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import javax.swing.JLabel;

public class ServerStatusPanel extends AdminBasePanel {
  public ServerStatusPanel(MessageServer server, MessageClient client) {
    super(server,client);
    initComponents();
  }

	protected JLabel getTitleLabel(){
		return titleLabel;
	}

  /**
   * A single shared listener instance, so updateStartStopLabel can remove it before adding it
   * again; the hand cursor marks the label as clickable.
   */
  MouseAdapter mouseListener=new MouseAdapter()
  {
    public void mouseClicked(MouseEvent e){
      toggleServer(e);
    }
    public void mouseEntered(MouseEvent e){
      startStopLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    public void mouseExited(MouseEvent e){
      startStopLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  };

//-- Event handler

  protected void showServerInfo(int client, Message event)
  {
    // The count comes from the server's current connection list. With a message, the description,
    // the current time and the client description are put in front of it.
    String text=" There is "+dbServer.getConnections().size()+" connection at the server.";
    if(event!=null){
      // The caller must pass a ConnectionMessage here; any other message type makes this cast
      // throw.
      ConnectionMessage cme=(ConnectionMessage)event;
      text=cme.getDescription()+" "+DateText.format(new Date(StringUtil.now()))+
          controller.getClients().describe(client)+"."+text;
    }
    serverInfoLabel.setText(text);
    serverInfoLabel.setToolTipText(text);
    serverInfoLabel.setIcon(Icons.server);
  }
  protected void showConnectionStatus(int client, Message event)
  {
    String text="\u3000now cannot get this sql ";
    if(event!=null){
      ConnectionMessage cme=(ConnectionMessage)event;
      text= "#"+cme.getConnectionId()+" Connection "+
          controller.getClients().describe(client) +" : " ;
      text=text+cme.getSql();
    }
    connectionLabel.setToolTipText(text);
    connectionLabel.setText(text);
    connectionLabel.setIcon(Icons.sql);
  }
  protected void showLogicalTable(int client, Message event)
  {
    String text=" now cannot know which logical table is accessed";
    if(event!=null){
      TableAccessMessage cme=(TableAccessMessage)event;
      ConnectionMessage conn=cme.getConnection();
      text=  "#"+conn.getConnectionId()+" Connection "+controller.getClients().describe(client)+
          cme.getLogicalName()+" .("+cme.getPhysicalName()+")";
    }
    logicalTableLabel.setText(text);
    logicalTableLabel.setToolTipText(text);
    logicalTableLabel.setIcon(Icons.logicalTable);
  }
  protected void showPhysicalTable(int client, Message event)
  {
    String text=" now cannot know which physical table is accessed";
    if(event!=null){
      // Here the message itself must be the ResultProvider for the table.
      ResultProvider p=(ResultProvider)event;
      text= "Physical Table "+ p.getSession()+"("+p.getTableName()+")"+
        controller.getClients().describe(client);
    }
    physicalTableLabel.setText(text);
    physicalTableLabel.setToolTipText(text);
    physicalTableLabel.setIcon(Icons.physicalTable);
  }

  protected void onServerStateChanged(int clientId, Message event)
  {
    updateStartStopLabel();
  }
  private void updateStartStopLabel()
  {
    // Any exception from querying the server is shown in a dialog and is not passed to the caller.
    try{
      JLabel lbs[]=new JLabel[]{connectionLabel,serverInfoLabel,physicalTableLabel,logicalTableLabel};
      boolean started=dbServer.isStarted();
      startStopLabel.setIcon(started?Icons.started:Icons.stopped);
      // An embedded server gets only the explanatory text, not the click prompt.
      if(dbServer.isEmbedded())
      {  
        startStopLabel.setText("Embedded server is always started,cannot stop it!");
      }else{
        // Removing first keeps the listener registered only once, however often this method runs.
        startStopLabel.removeMouseListener(mouseListener);
        startStopLabel.setText(started ? "Click me to stop this server" : "Click me to start this server");
        startStopLabel.addMouseListener(mouseListener);
      }
    }catch(Exception ex){showException(ex);}
  };

  /**
   * The embedded check is repeated here, and that path returns without a refresh.
   */
  private void toggleServer(MouseEvent e) 
  {
    try{
      if(dbServer.isEmbedded())
      {
        javax.swing.JOptionPane.showMessageDialog(this, "embedded server cannot be stopped",
            "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The server and its current started flag are handed to the controller.
      controller.switchServer(dbServer,dbServer.isStarted());
    }catch(Exception ex)
    {
      // Failures show the full stack trace in an error dialog; an error while building that dialog
      // is dropped.
      try {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        javax.swing.JOptionPane.showMessageDialog(this, sw.toString(),
            "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE);
        pw.close();
      } catch (Exception ex2) {
      }
    }
    // Runs after both success and failure, so the labels reflect the server's state afterwards.
    refresh();
  }

	/**
	 * Client id -1 with null messages puts all four info labels back to their default texts;
	 * errors there are swallowed so refresh always completes.
	 */
	public void refresh(){
		super.refresh();
    updateStartStopLabel();
    try{
      showServerInfo(-1,null);
      showConnectionStatus(-1,null);
      showLogicalTable(-1,null);
      showPhysicalTable(-1,null);
    }catch(Exception ex){/*no errors*/}
  }

//--------------------------------------------------------
//  auto generated
  protected javax.swing.JLabel titleLabel;
  private javax.swing.JPanel contentPanel;
  private javax.swing.JPanel statsPanel;
  private javax.swing.JLabel serverInfoLabel;
  private javax.swing.JLabel startStopLabel;
  private javax.swing.JLabel connectionLabel;
  private javax.swing.JLabel physicalTableLabel;
  private javax.swing.JLabel logicalTableLabel;

  private void initComponents()
  {
    titleLabel = new javax.swing.JLabel();
    contentPanel = new javax.swing.JPanel();
    startStopLabel = new javax.swing.JLabel();
    statsPanel = new javax.swing.JPanel();
    serverInfoLabel = new javax.swing.JLabel();
    connectionLabel = new javax.swing.JLabel();
    logicalTableLabel = new javax.swing.JLabel();
    physicalTableLabel = new javax.swing.JLabel();

    setLayout(new java.awt.BorderLayout());

    setBackground(new java.awt.Color(214, 211, 206));
    titleLabel.setText("panellabel");
    add(titleLabel, java.awt.BorderLayout.NORTH);

    // Null layout: the start/stop label and the four-row stats grid are placed by absolute bounds.
    contentPanel.setLayout(null);

    contentPanel.add(startStopLabel);
    startStopLabel.setBounds(12, 12, 336, 60);

    statsPanel.setLayout(new java.awt.GridLayout(4, 1));

    statsPanel.add(serverInfoLabel);

    statsPanel.add(connectionLabel);

    statsPanel.add(logicalTableLabel);

    statsPanel.add(physicalTableLabel);

    contentPanel.add(statsPanel);
    statsPanel.setBounds(40, 84, 368, 156);

    add(contentPanel, java.awt.BorderLayout.CENTER);


  }


//--------------------------------------------------------
}
