/*
 * Shows a text chat for a collaboration session: a transcript area, a participant list with a
 * count, an input area with a send button, and two toggles for sending and receiving audio. The
 * constructor fills a JList model from the caller's session-client table before it builds the
 * widgets, because the layout code reads that list. addContact and removeContact keep the table,
 * the list model and the count label in step, and they write join or leave notices into the
 * transcript. Typed text goes to the CollaborationClient through sendChatMessage and is then shown
 * through receiveMessage, the same public method other callers use to show chat text.
 */
package nlk.synCollab.client.gui;

import core.util.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.border.LineBorder;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.synCollab.client.CollaborationClient;
import nlk.synCollab.common.ClientSessionInfo;
import nlk.synCollab.messages.ChatMessage;

/**
 * Panel that contains the text chat functionality.
 */
public class CollaborationSidePanel extends JPanel
{
    /** Panel color */
    private final static Color BACKGROUND_COLOR = new Color (225, 231, 237);

    ////////////////////////////////////////////////////////////////////////////
    // CollaborationSidePanel::CollaborationSidePanel  - Constructor
    //
    public CollaborationSidePanel(CMapWnd parentWnd,
                                    CollaborationClient collaborationClient,
                                    ExtHashtable sessionClients)
    {
        // Only presence is checked; parentWnd is not kept after construction.
        if (parentWnd == null)
            throw new NullPointerException ("parentWnd");
        if (collaborationClient == null)
            throw new NullPointerException ("collaborationClient");
        if (sessionClients == null)
            throw new NullPointerException ("sessionClients");

        this._collaborationClient = collaborationClient;
        // Resource bundle for the user-visible strings here, except the audio toggle captions and
        // the parentheses in the header.
        this._i18n =
            new I18N ("nlk.synCollab.client.encodings.CollaborationSidePanel");
        // The caller's table is kept by reference, so additions and removals made here are visible
        // to whoever passed it in.
        this._sessionClients = sessionClients;

        // Must run before initComponents, because the layout code configures _sessionClientsList
        // and reads its size for the count label.
        this.initSessionClientsList();
        this.initComponents();
    }

    ////////////////////////////////////////////////////////////////////////////
    // CollaborationSidePanel::addContact
    //
    public synchronized void addContact(ClientSessionInfo newClient)
    {
        // Keyed by client id. A repeated id replaces the table entry but still appends a second
        // element to the list model, so the displayed count grows by one.
        this._sessionClients.put (newClient.getClientId(), newClient);
        ((DefaultListModel)this._sessionClientsList.getModel())
            .addElement (newClient);
        // The count comes from the list model, not from the table.
        this._numUsersLabel.setText (
                Integer.toString(this.getChatUsersCount()));
        // The notice is the first localized text, the quoted client name, then the second
        // localized text, ended by the platform line separator.
        StringBuffer notifyBuffer = new StringBuffer ();
        notifyBuffer.append(this._i18n.getString("clientJoinedMessage1"))
                    .append(" \"").append(newClient.getClientName())
                    .append("\" ")
                    .append(this._i18n.getString("clientJoinedMessage2")).
                        append (System.getProperty("line.separator"));
        this._msgArea.append (notifyBuffer.toString());
    }

    ////////////////////////////////////////////////////////////////////////////
    // CollaborationSidePanel::removeContact
    //
    public synchronized void removeContact (ObjectId contactId)
    {
        // An id not in the table gives null and nothing else happens, so a second removal of the
        // same id changes nothing.
        ClientSessionInfo contact =
            (ClientSessionInfo)this._sessionClients.remove(contactId);

        // Only a known id updates the list, the count and the transcript; removeElement takes out
        // the first list entry equal to the removed object.
        if (contact != null)
        {
            ((DefaultListModel)this._sessionClientsList.getModel())
                .removeElement (contact);
            this._numUsersLabel.setText(
                    Integer.toString(this.getChatUsersCount()));
            StringBuffer notifyBuffer = new StringBuffer ();
            // The leave notice reuses the join notice's leading text and ends with the
            // leave-specific text.
            notifyBuffer.append(
                    this._i18n.getString("clientJoinedMessage1"))
                        .append(" \"").append(contact.getClientName())
                        .append("\" ")
                        .append(this._i18n.getString("clientLeftMessage")).
                            append (System.getProperty("line.separator"));
            this._msgArea.append(notifyBuffer.toString());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // CollaborationSidePanel::receiveMessage
    //
    public void receiveMessage(ObjectId senderId, 
                                    String chatText)
    {
        // The sender must have an entry in _sessionClients; when the call comes from
        // sendChatMessage, that sender is the local client's own id.
        ClientSessionInfo clientInfo =
            (ClientSessionInfo)this._sessionClients.get(senderId);
        String senderName = clientInfo.getClientName();
        StringBuffer msgParts = new StringBuffer();
        msgParts.append(senderName).append(": ");

        // Each message is shown as the sender name, a colon and a space, then the text.
        this._msgArea.append(msgParts.toString());
        // A newline is added only when the text lacks one, so each message ends with exactly one
        // line break: "hi" becomes "hi" plus a newline, while text sent with Enter already ends in
        // one and is appended unchanged.
        if (chatText.charAt (chatText.length()-1) == '\n')
            this._msgArea.append(chatText);
        else
            this._msgArea.append(
                new StringBuffer().append(chatText).append('\n').toString());

        // Moving the caret to the end and pushing the scroll bar to its maximum keeps the newest
        // line in view.
        this._msgArea.setCaretPosition(this._msgArea.getDocument().getLength());
        this._msgScrollPane.getVerticalScrollBar().setValue(
            this._msgScrollPane.getVerticalScrollBar().getMaximum());
    }

    ////////////////////////////////////////////////////////////////////////////
    // CollaborationSidePanel::getCompleteChatText
    //
    public String getCompleteChatText()
    {
        // Returns the whole transcript, including join and leave notices, not just chat lines.
        return this._msgArea.getText();
    }

    ////////////////////////////////////////////////////////////////////////////
    // CollaborationSidePanel::initComponents
    //
    private void initComponents()
    {
        // Message area (top)
        this._msgArea = new JTextArea();
        // Read-only, so the transcript changes only through the append calls in this class.
        this._msgArea.setEditable(false);
        this._msgArea.setLineWrap(true);
        this._msgArea.setAutoscrolls(true);
        this._msgArea.setMargin(new Insets(2, 2, 2, 2));
        this._msgArea.setWrapStyleWord(true);
        // The area is transparent, so the white behind the text comes from the viewport colour set
        // below.
        this._msgArea.setOpaque (false);
        this._msgArea.setBackground (Color.WHITE);
        this._msgArea.setFont(this.getFont());

        this._msgScrollPane = new JScrollPane (this._msgArea,
                           JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                           JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this._msgScrollPane.setBorder (null);
        this._msgScrollPane.getViewport().setBackground (Color.WHITE);

        // Sidebar
        JLabel nameLabel = new JLabel(
                new StringBuffer().append(
                        this._i18n.getString("participants"))
                                    .append(" (").toString());
        nameLabel.setBackground (BACKGROUND_COLOR);

        // The header is split into three labels so that addContact and removeContact can retitle
        // the count label on its own; together they read as the localized title and an opening
        // parenthesis, the number, and a closing parenthesis.
        this._numUsersLabel = new JLabel(this.getChatUsersCount() + "");
        this._numUsersLabel.setBackground (BACKGROUND_COLOR);
        this._numUsersLabel.setBorder(null);

        JLabel rp = new JLabel (")");
        rp.setBackground (BACKGROUND_COLOR);
        JPanel npc = new JPanel(new GridBagLayout());
        npc.setBackground (BACKGROUND_COLOR);

        // The three header labels sit side by side in columns 0 to 2, with no stretch.
        npc.add (nameLabel, new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets (2, 2, 2, 0), 0, 0));
        npc.add (this._numUsersLabel, new GridBagConstraints (1, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets (0, 0, 0, 0), 0, 0));
        npc.add (rp, new GridBagConstraints (2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets (0, 0, 0, 0), 0, 0));

        // A fixed row height spares the list from measuring every cell; the renderer shows each
        // entry's client name.
        this._sessionClientsList.setFixedCellHeight(20);
        this._sessionClientsList.setCellRenderer(new SessionClientsRenderer());
        JScrollPane sessionClientsScrollPane = new JScrollPane (
                this._sessionClientsList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sessionClientsScrollPane.setBorder (null);
        // Preferred and minimum widths of 85 keep the participant column from collapsing while the
        // transcript takes the spare width.
        sessionClientsScrollPane.setPreferredSize (new Dimension (85, 0));
        sessionClientsScrollPane.setMinimumSize (new Dimension (85, 0));

        JPanel operations = new JPanel(new GridBagLayout());
        operations.setBackground (BACKGROUND_COLOR);

        // Set border
        operations.setBorder (new LineBorder (Color.WHITE, 1));

        // Header on top; the participant list below takes all spare height in the sidebar.
        operations.add(npc, new GridBagConstraints (0, 0, 1, 1, 100.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets (0, 0, 0, 0), 0, 0));
        operations.add(sessionClientsScrollPane, new GridBagConstraints (0, 1,
                1, 1, 100.0, 100.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0, 0));

        // The transcript on the left takes all spare horizontal space, and the sidebar on the
        // right stretches only vertically, with an 11-pixel gap between them.
        JPanel p = new JPanel (new GridBagLayout());
        p.setBackground (BACKGROUND_COLOR);
        p.add (this._msgScrollPane, new GridBagConstraints (0, 0, 1, 1, 100.0,
                100.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets (0, 0, 0, 11), 0, 0));
        p.add (operations, new GridBagConstraints (1, 0, 1, 1, 0.0, 100.0,
                GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
                new Insets (0, 0, 0, 0), 0, 0));

        // Write area (bottom)
        this._writeArea = new JTextArea();
        // keyReleased fires after the text area has already inserted the newline for Enter, so the
        // text sent ends with it, and receiveMessage then adds no second line break. Only the key
        // code is checked, so Enter with any modifier also sends.
        this._writeArea.addKeyListener (new KeyAdapter()
        {
            public void keyReleased(KeyEvent keyEvent)
            {
                if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                    sendChatMessage();
            }
        });
        this._writeArea.setMargin(new Insets (2, 2, 2, 2));
        this._writeArea.setLineWrap(true);
        this._writeArea.setWrapStyleWord(true);
        this._writeArea.requestFocus();
        this._writeArea.setPreferredSize(new Dimension (0, 60));
        JScrollPane writeScrollPane = new JScrollPane (this._writeArea,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        writeScrollPane.setBorder (null);

        // The button takes the same path as the Enter key.
        JButton sendButton = new JButton(this._i18n.getString("sendButton"));
        sendButton.setSize(69, 25);
        sendButton.setBackground (BACKGROUND_COLOR);

        sendButton.addActionListener(new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            {
                sendChatMessage();
            }
        });

        // Selected starts transmission through the client; deselected stops it.
        JToggleButton sendAudioToggleButton = new JToggleButton("Send");
        sendAudioToggleButton.addActionListener(new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            {
                JToggleButton source = (JToggleButton) e.getSource();
                if (source.isSelected()) // Start sending audio
                    _collaborationClient.startAudioTransmission();
                else // Stop sending audio
                    _collaborationClient.stopAudioTransmission();
            }
        });

        // Same pattern for reception: selected starts it, deselected stops it.
        JToggleButton receiveAudioToggleButton = new JToggleButton("Receive");
        receiveAudioToggleButton.addActionListener(new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            {
                JToggleButton source = (JToggleButton) e.getSource();
                if (source.isSelected()) // Start receiving audio
                    _collaborationClient.startAudioReception();
                else // Stop receiving audio
                    _collaborationClient.stopAudioReception();
            }
        });

        // Without the communication handler's "audio" capability both toggles are disabled; with
        // it, receiving stays enabled and sending also needs an available microphone.
        if (!_collaborationClient.getClientCommunicationHandler().
                hasCollaborativeCapability("audio"))
        {
            sendAudioToggleButton.setEnabled(false);
            receiveAudioToggleButton.setEnabled(false);
        }
        else
            sendAudioToggleButton.setEnabled(
                    _collaborationClient.isMicrophoneAvailable());

        JPanel buttonPanel = new JPanel (new GridBagLayout ());
        buttonPanel.setPreferredSize(new Dimension (0, 60));
        buttonPanel.setMinimumSize(new Dimension (0, 60));
        buttonPanel.setBackground (BACKGROUND_COLOR);

        // The write area spans two rows, so the send button and the send toggle share the top row
        // and the receive toggle sits under the send toggle.
        buttonPanel.add (writeScrollPane, new GridBagConstraints (0, 0, 1, 2,
                100.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets (0, 0, 0, 11), 0, 0));
        buttonPanel.add (sendButton, new GridBagConstraints (1, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 3, 0), 0, 0));
        buttonPanel.add (sendAudioToggleButton, new GridBagConstraints (2, 0, 1,
                1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
        buttonPanel.add (receiveAudioToggleButton, new GridBagConstraints (2, 1,
                1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));

        // The top part takes all spare height, with an 11-pixel gap above the input row; the input
        // row keeps its 60-pixel height and stretches only horizontally.
        JPanel centerPanel = new JPanel (new GridBagLayout ());
        centerPanel.setBackground (BACKGROUND_COLOR);
        centerPanel.add (p, new GridBagConstraints (0, 0, 1, 1, 100.0, 100.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets (0, 0, 11, 0), 0, 0));
        centerPanel.add (buttonPanel, new GridBagConstraints (0, 1, 1, 1, 100.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets (0, 0, 0, 0), 0, 0));

        this.setLayout (new GridBagLayout());
        this.setBackground (BACKGROUND_COLOR);

        this._writeArea.setCaretPosition(0);
        this._writeArea.requestFocus();

        this.add(centerPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets (0, 0, 0, 0), 0, 0));
    }

    ////////////////////////////////////////////////////////////////////////////
    // CollaborationSidePanel::initSessionClientsList
    //
    private void initSessionClientsList()
    {
        // Copies every value of the session-client table into a new list model, in the table's
        // enumeration order, which need not match join order.
        DefaultListModel sessionClientsListModel =
            new DefaultListModel();

        Enumeration sessionClients = this._sessionClients.elements();
        while (sessionClients.hasMoreElements())
            sessionClientsListModel.addElement(sessionClients.nextElement());

        this._sessionClientsList = new JList(sessionClientsListModel);
    }

    ////////////////////////////////////////////////////////////////////////////
    // CollaborationSidePanel::sendChatMessage
    //
    private void sendChatMessage()
    {
        // Only an exactly empty text is ignored; text made only of whitespace is still sent.
        if (!this._writeArea.getText().equals("")) // text isn't empty
        {
            String messageText = this._writeArea.getText();
            // The message carries the map resource id, the local client's id and the raw text,
            // including any trailing newline.
            ChatMessage chatMessage = new ChatMessage (
                    this._collaborationClient.getCmapResId(),
                    this._collaborationClient.getCollaborationMod().getClientId(),
                    messageText);
            this._collaborationClient.sendMessageToServer(chatMessage);
            // The input is cleared after sending, and then the text is shown locally under the
            // local client's id.
            this._writeArea.setText("");
            this._writeArea.setCaretPosition(0);

            this.receiveMessage(this._collaborationClient.getCollaborationMod().getClientId(),
                messageText);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // CollaborationSidePanel::getChatUsersCount
    //
    private synchronized int getChatUsersCount()
    {
        // Counts list entries, which can differ from the table size if duplicate ids were added.
        return ((DefaultListModel)this._sessionClientsList.getModel()).
            size();
    }

    /**
     * Used to send chat, to start and stop audio, and to read the local client id and the map
     * resource id.
     */
    private CollaborationClient _collaborationClient;

    private JTextArea _msgArea;

    private JTextArea _writeArea;

    /**
     * Its model holds the ClientSessionInfo objects shown as participants; it is created by
     * initSessionClientsList.
     */
    private JList _sessionClientsList;

    /**
     * Hashtable to store and keep track of the session clients.
     */
    private ExtHashtable _sessionClients;

    /**
     * To correctly display information in the client's own locale.
     */
    private I18N _i18n;

    /**
     * Used to update number of users in chat window.
     */
    private JLabel _numUsersLabel;

    /**
     * Kept so receiveMessage can scroll the transcript to the bottom.
     */
    private JScrollPane _msgScrollPane;

    ////////////////////////////////////////////////////////////////////////////
    // [inner class] CollaborationSidePanel::SessionClientsRenderer
    //
    /**
     * Class that customizes the behavior of the JList that displays the
     * Session Clients (users).
     */
    private class SessionClientsRenderer extends DefaultListCellRenderer
    {
        /**
         * The superclass sets the selection colours and the focus border, and only the text is
         * replaced afterwards, so each value must be a ClientSessionInfo.
         */
        public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
        {
            super.getListCellRendererComponent(list, value, index, isSelected,
                cellHasFocus);
            setText(((ClientSessionInfo)value).getClientName());
            return this;
        }
    }
}
